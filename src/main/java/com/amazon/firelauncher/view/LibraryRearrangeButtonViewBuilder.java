/*
 * Builds the library footer button that opens SectionRearrangeActivity. createView inflates the
 * footer layout, colours the icon and label, and attaches a click handler that starts the prebuilt
 * intent from the stored context. bindView does nothing, so all setup happens once for each
 * created view.
 */
package com.amazon.firelauncher.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.BaseChannel;
import com.amazon.firelauncher.rearrange.SectionRearrangeActivity;

public class LibraryRearrangeButtonViewBuilder implements FixedViewAdapter.ViewBuilder {

    private final Context context;
    private final Intent intent;

    public LibraryRearrangeButtonViewBuilder(Context context) {
        this.context = context;

        // The intent is built once and reused by every click on every view this builder creates.
        intent = new Intent(context, SectionRearrangeActivity.class);
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_rearrange_button_footer, parent, false);
        View containerView = view.findViewById(R.id.button_parent);
        ImageView button = (ImageView) view.findViewById(R.id.library_reorder_button_icon);
        TextView label = (TextView) view.findViewById(R.id.reorder_label);

        setupButtonAndLabel(button, label, containerView);
        return view;
    }

    @Override
    public void bindView(View view) {
    }

    private void setupButtonAndLabel(ImageView button, TextView label, View containerView) {
        // The listener is on the container, not the icon, so tapping anywhere in the button area
        // starts the activity.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //On click on the button, Launch the rearrange activity
                context.startActivity(intent);
            }
        });

        // One colour read from the context's resources tints both the icon and the label text, so
        // they match.
        int labelColor = context.getResources().getColor(R.color.menu_text_light);

        button.setImageResource(R.drawable.ic_edit);
        button.setColorFilter(labelColor);
        // The background drawable id comes from the DARK UI theme, resolved for this context.
        button.setBackground(context.getResources().getDrawable(BaseChannel.UiThemes.DARK.getFooterButtonBackgroundDrawableId(context)));
        label.setText(context.getString(R.string.rearrange_button_label));
        label.setTextColor(labelColor);
        containerView.setContentDescription(context.getResources().getString(R.string.library_reorder_button_content_description));
    }
}
