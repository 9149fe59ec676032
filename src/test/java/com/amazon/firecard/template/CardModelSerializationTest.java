package com.amazon.firecard.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.action.SimpleAction;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.template.utils.ValidationException;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CardModelSerializationTest {

    private final SerializationHelper helper = new SerializationHelper();

    private static ImageItem image(String id) throws ValidationException {
        AndroidIntentAction launch = new AndroidIntentAction.Builder("android.intent.action.VIEW",
                AndroidIntentAction.LaunchMode.ACTIVITY, "Open")
                .withComponent("com.example.app", "com.example.app.Main")
                .withExtra("position", 3L)
                .withExtra("asin", "B0" + id)
                .withActionType("LAUNCH")
                .build();
        return new ImageItem.Builder("https://img/" + id + ".png", "content " + id)
                .withId(id)
                .withPrimaryAction(launch)
                .withSecondaryAction(new SimpleAction.Builder("Remove").withActionType("REMOVE_FROM_HOME").build())
                .build();
    }

    @Test
    public void builtCardIsValidatedAndReadBackEqualFromJson() throws Exception {
        List<ImageItem> items = Arrays.asList(image("a"), image("b"));
        TextItem header = new TextItem.Builder("Recent").withColorSpan(0, 0xFFFF9900).build();
        LauncherImageBuilderFactory factory = new LauncherImageBuilderFactory();

        try {
            factory.getImageHeaderTemplate(27, items, null).build();
            fail("a header template without header must be refused");
        } catch (ValidationException expected) {
            // header is required
        }

        Template template = factory.getImageHeaderTemplate(27, items, header).build();
        String json = helper.writeObjectAsString(Collections.singletonList(template));
        List<Template> read = helper.readTemplates(json);

        assertEquals(Collections.singletonList(template), read);
    }

    @Test
    public void progressOfNothingOutOfNothingBuildsAnEmptyBar() throws Exception {
        ImageItem item = new ImageItem.Builder("https://img/a.png", "content a").withContentProgress(0, 0).build();

        assertEquals(Integer.valueOf(0), item.getContentProgress());
    }

    @Test
    public void greetingKeepsADollarSignInTheUserName() throws Exception {
        UserItem user = new UserItem.Builder("Your avatar").withTitleFormat("Hello ${userName}").build();

        assertEquals("Hello Ke$ha", user.getTitle("Ke$ha"));
    }
}
