/*
 * Fills the three text views of the terms-of-use page: a privacy line, an FAQ line and an
 * agreement line with two links. refresh takes every resource id and URL from one switch on
 * mapCache.getPfm(), which has a default branch for unlisted values. Each line formats a summary
 * string around its link text and then finds that text in the result. styleString only colors it,
 * while TutorialLinkUtils links the whole view. The agreement line instead gets two clickable
 * spans from spanLink, each opening its own URL.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

import java.util.List;

/**
 * Refresh the body text of the terms of use page
 */
final class AlexaTouBody implements TutorialBody {

    /**
     * Supplies the value the switch keys on. It is read on every refresh, so a changed value shows
     * on the next refresh.
     */
    private final MapCache mapCache;

    AlexaTouBody(final MapCache mapCache) {
        this.mapCache = mapCache;
    }

    @Override
    public void refresh(final Context context, final List<TextView> textViews) {
        // Precondition: exactly three views, in the order privacy, FAQ, agreement. Any other count
        // throws before a view is read.
        if (textViews.size() != 3) {
            throw new IllegalArgumentException(
                    String.format("Expected three text views, but received %d", textViews.size()));
        }
        final TextView privacyTextView = textViews.get(0);
        TextView faqTextView = textViews.get(1);
        TextView agreementTextView = textViews.get(2);


        String conditionsUrl;
        String termsUrl;
        String faqUrl;
        String privacyUrl;
        Integer summaryRes;
        Integer faqLinkTextRes;
        Integer privacySummaryRes;
        Integer privacyLinkTextRes;
        Integer agreementRes;
        Integer conditionsLinkTextRes;
        Integer termsLinkTextRes;
        Integer accPrivacyLinkTextRes;
        Integer accFaqLinkTextRes;

        // Three listed values each select the _uk, _de or _jp resource set with their URLs; every
        // other value falls to the _us set. A string switch throws NullPointerException if getPfm
        // returns null.
        switch (mapCache.getPfm()) {
            case "A1F83G8C2ARO7P":
                summaryRes = R.string.tou_summary_uk;
                faqLinkTextRes = R.string.tou_faq_link_text_uk;
                privacySummaryRes = R.string.tou_privacy_summary_uk;
                privacyLinkTextRes = R.string.tou_privacy_link_text_uk;
                agreementRes = R.string.tou_agreement_uk;
                conditionsLinkTextRes = R.string.tou_conditions_link_text_uk;
                termsLinkTextRes = R.string.tou_terms_link_text_uk;
                accPrivacyLinkTextRes = R.string.acc_tou_privacy_link_text_uk;
                accFaqLinkTextRes = R.string.acc_tou_faq_link_text_uk;
                conditionsUrl = "https://www.amazon.co.uk/gp/help/customer/display.html/ref=footer_cou?ie=UTF8&nodeId=201909000";
                termsUrl = "https://www.amazon.co.uk/gp/help/customer/display.html/ref=hp_left_v4_sib?ie=UTF8&nodeId=201566380";
                faqUrl = "https://www.amazon.co.uk/gp/help/customer/display.html?nodeId=201602230";
                privacyUrl = "https://www.amazon.co.uk/gp/help/customer/display.html/?nodeId=GA7E98TJFEJLYSFR";
                break;
            case "A1PA6795UKMFR9":
                summaryRes = R.string.tou_summary_de;
                faqLinkTextRes = R.string.tou_faq_link_text_de;
                privacySummaryRes = R.string.tou_privacy_summary_de;
                privacyLinkTextRes = R.string.tou_privacy_link_text_de;
                agreementRes = R.string.tou_agreement_de;
                conditionsLinkTextRes = R.string.tou_conditions_link_text_de;
                termsLinkTextRes = R.string.tou_terms_link_text_de;
                accPrivacyLinkTextRes = R.string.acc_tou_privacy_link_text_de;
                accFaqLinkTextRes = R.string.acc_tou_faq_link_text_de;
                conditionsUrl = "https://www.amazon.de/gp/help/customer/display.html?pop-up=1&nodeId=201909000";
                termsUrl = "https://www.amazon.de/gp/help/customer/display.html?pop-up=1&nodeId=201566380";
                faqUrl = "https://www.amazon.de/gp/help/customer/display.html?pop-up=1&nodeId=201602230";
                privacyUrl = "https://www.amazon.de/gp/help/customer/display.html?nodeId=GA7E98TJFEJLYSFR";
                break;
            case "A1VC38T7YXB528":
                summaryRes = R.string.tou_summary_jp;
                faqLinkTextRes = R.string.tou_faq_link_text_jp;
                privacySummaryRes = R.string.tou_privacy_summary_jp;
                privacyLinkTextRes = R.string.tou_privacy_link_text_jp;
                agreementRes = R.string.tou_agreement_jp;
                conditionsLinkTextRes = R.string.tou_conditions_link_text_jp;
                termsLinkTextRes = R.string.tou_terms_link_text_jp;
                accPrivacyLinkTextRes = R.string.acc_tou_privacy_link_text_jp;
                accFaqLinkTextRes = R.string.acc_tou_faq_link_text_jp;
                conditionsUrl = "https://www.amazon.co.jp/gp/help/customer/display.html?nodeId=201909000";
                termsUrl = "https://www.amazon.co.jp/gp/help/customer/display.html?nodeId=201566380";
                faqUrl = "https://www.amazon.co.jp/gp/help/customer/display.html?nodeId=201602230";
                privacyUrl = "https://www.amazon.co.jp/gp/help/customer/display.html/?nodeId=GVP69FUJ48X9DK8V";
                break;
            default:
                summaryRes = R.string.tou_summary_us;
                faqLinkTextRes = R.string.tou_faq_link_text_us;
                privacySummaryRes = R.string.tou_privacy_summary_us;
                privacyLinkTextRes = R.string.tou_privacy_link_text_us;
                agreementRes = R.string.tou_agreement_us;
                conditionsLinkTextRes = R.string.tou_conditions_link_text_us;
                termsLinkTextRes = R.string.tou_terms_link_text_us;
                accPrivacyLinkTextRes = R.string.acc_tou_privacy_link_text_us;
                accFaqLinkTextRes = R.string.acc_tou_faq_link_text_us;
                conditionsUrl = "https://www.amazon.com/gp/help/customer/display.html?nodeId=201909000";
                termsUrl = "https://www.amazon.com/gp/help/customer/display.html?nodeId=201566380";
                faqUrl = "https://www.amazon.com/gp/help/customer/display.html?nodeId=201602230";
                privacyUrl = "https://www.amazon.com/gp/help/customer/display.html/?nodeId=GVP69FUJ48X9DK8V";
                break;
        }

        // The privacy link text is formatted into the summary and colored, the whole view is
        // linked to the privacy URL, and the view gets a separate spoken description. Otherwise
        // the view is hidden.
        if (privacySummaryRes != null) {
            String privacyLinkText = context.getString(privacyLinkTextRes);
            String privacySummaryText = context.getString(privacySummaryRes, privacyLinkText);
            TutorialLinkUtils.setupLinkForUrl(context, privacyTextView, styleString(context, privacySummaryText,
                    privacyLinkText), privacyUrl);
            privacyTextView.setContentDescription(context.getString(accPrivacyLinkTextRes));
            privacyTextView.setVisibility(View.VISIBLE);
        } else {
            privacyTextView.setVisibility(View.GONE);
        }

        // The FAQ line follows the same steps with summaryRes as the format string, but is never
        // hidden.
        String faqLinkText = context.getString(faqLinkTextRes);
        String faqSummaryText = context.getString(summaryRes, faqLinkText);
        TutorialLinkUtils.setupLinkForUrl(context, faqTextView, styleString(context, faqSummaryText, faqLinkText), faqUrl);
        if(accFaqLinkTextRes != null) {
            faqTextView.setContentDescription(context.getString(accFaqLinkTextRes));
        }
        // Embed the conditions and terms link texts into the agreement text as links
        String conditionsLinkText = context.getString(conditionsLinkTextRes);
        String termsLinkText = context.getString(termsLinkTextRes);

        String agreementSummaryText = context.getString(agreementRes, conditionsLinkText, termsLinkText);
        // indexOf finds the first occurrence, so the agreement text must contain both link texts;
        // if either also appears earlier, its span lands there. A missing text gives -1 and
        // setSpan rejects the range. Example: if the agreement formats to "Accept Conditions and
        // Terms", the conditions span is 7 to 17 and the terms span 22 to 27.
        final int start = agreementSummaryText.indexOf(conditionsLinkText);
        final int end = start + conditionsLinkText.length();
        final int termStart = agreementSummaryText.indexOf(termsLinkText);
        final int termEnd = termStart + termsLinkText.length();
        // Final copy captured by the click listener below.
        final String termsLinkUrl = termsUrl;
        SpannableStringBuilder sb = new SpannableStringBuilder(agreementSummaryText);

        ClickableSpan conditionsClickableSpan = spanLink(context, conditionsUrl);
        ClickableSpan termsClickSpan = spanLink(context, termsLinkUrl);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        sb.setSpan(conditionsClickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(termsClickSpan, termStart, termEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementTextView.setText(sb);
        // LinkMovementMethod routes touches on the spans to their onClick; without it the spans
        // are drawn but do not respond.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A click on the view as a whole also opens the terms URL.
        agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TutorialLinkUtils.startIntentForUrl(context, termsLinkUrl);
            }
        });
    }

    /**
     * Each call makes a new span bound to one URL. The captured context is used to launch the link
     * and to read the color.
     */
    private ClickableSpan spanLink(final Context context, final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(final View v) {
                TutorialLinkUtils.startIntentForUrl(context, url);
            }

            // Not calling super leaves out the default link color and underline, so the link is
            // drawn only in alexa_tutorial_blue.
            @Override
            public void updateDrawState(final TextPaint ds) {
                // Set the color of the link
                ds.setColor(context.getResources().getColor(R.color.alexa_tutorial_blue));
            }
        };
    }

    /**
     * Colors only the first occurrence of the link text and adds no click handling;
     * setupLinkForUrl makes the whole view clickable instead. Example: the summary "Read the FAQ"
     * with the link "FAQ" gives start 9 and end 12.
     */
    private SpannableString styleString(final Context context, final String faqSummaryText, final String faqLinkText) {
        int start = faqSummaryText.indexOf(faqLinkText);
        int end = start + faqLinkText.length();

        SpannableString renderedText = new SpannableString(faqSummaryText);
        renderedText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.alexa_tutorial_blue)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return renderedText;
    }
}
