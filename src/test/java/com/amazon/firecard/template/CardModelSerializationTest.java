package com.amazon.firecard.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.action.SimpleAction;
import com.amazon.firecard.template.utils.ProcessingException;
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
        ImageItem first = (ImageItem) ((ImageHeaderTemplate) read.get(0)).getItems().get(0);
        assertEquals(3L, ((AndroidIntentAction) first.getPrimaryAction()).getExtra("position"));
    }

    @Test
    public void invalidModelObjectsAreRefused() throws Exception {
        try {
            new AndroidIntentAction.Builder("a", null, "Open").build();
            fail("launch mode is required");
        } catch (ValidationException expected) {
        }
        try {
            new AndroidIntentAction.Builder("a", AndroidIntentAction.LaunchMode.BROADCAST, "").build();
            fail("display text is required");
        } catch (ValidationException expected) {
        }
        // A null header line is refused, so Template1 drops the header.
        Template1 template1 = new Template1.Builder()
                .withImages(Collections.singletonList(new ImageItem.Builder("large", "small", "c").build()))
                .withHeader(null).build();
        assertNull(template1.getHeaderLines());
        try {
            new LauncherImageBuilderFactory().getImageHeaderTemplate(1, Collections.singletonList(image("d")),
                    new TextItem.Builder("h").build()).build();
            fail("template id 1 is not a header template");
        } catch (ValidationException expected) {
        }
    }

    @Test
    public void copyWithMoreExtrasLeavesTheOriginalUnchanged() throws Exception {
        AndroidIntentAction action = (AndroidIntentAction) image("e").getPrimaryAction();
        AndroidIntentAction copy = action.copyWithMoreExtras(Collections.singletonMap("targetId", "t1"));
        assertEquals("t1", copy.getExtra("targetId"));
        assertEquals("B0e", copy.getExtra("asin"));
        assertNull(action.getExtra("targetId"));
        assertFalse(action.equals(copy));
    }

    @Test
    public void unreadableJsonIsReportedAsProcessingException() {
        for (String json : new String[] {"[{\"@class\":", "[\"java.util.ArrayList\",[\"x\"]]"}) {
            try {
                helper.readTemplates(json);
                fail("no templates in " + json);
            } catch (ProcessingException expected) {
                assertTrue(expected.getCause() != null);
            }
        }
    }
}
