/*
 * Unit tests of the card template model and its JSON form, without Android. Builders are checked
 * for required parts, SerializationHelper for writing templates and object maps and reading them
 * back equal, and reading for refusing class names outside the model's value types. Further tests
 * cover base builder values on Template119 and Template121, reuse of a TaggedItem builder,
 * progress of zero out of zero and a dollar sign in a formatted greeting. image(id) supplies
 * ImageItems with a primary intent action and a secondary remove action.
 */
package com.amazon.firecard.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.action.SimpleAction;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.template.utils.ValidationException;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardModelSerializationTest {

    /**
     * JUnit 4 makes a new test object per test method, so each test gets its own helper.
     */
    private final SerializationHelper helper = new SerializationHelper();

    /**
     * The id goes into the URL, the content text and the asin extra, so items "a" and "b" differ
     * in three fields; the long and String extras make a round trip cover both types.
     */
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
            // Template 27 with a null header must throw ValidationException at build, before any
            // JSON is written.
            factory.getImageHeaderTemplate(27, items, null).build();
            fail("a header template without header must be refused");
        } catch (ValidationException expected) {
            // header is required
        }

        Template template = factory.getImageHeaderTemplate(27, items, header).build();
        // Written as a one-element list because readTemplates reads back a list; the equality
        // check then compares the whole template, items and actions included.
        String json = helper.writeObjectAsString(Collections.singletonList(template));
        List<Template> read = helper.readTemplates(json);

        assertEquals(Collections.singletonList(template), read);
    }

    @Test
    public void classNamedInJson_isReadOnlyForTheCardModelsValueTypes() throws Exception {
        Map<String, Object> extras = new HashMap<>();
        // A long[] and a String[]: after the round trip they must come back as the same array
        // types, or the casts below throw ClassCastException.
        extras.put("ids", new long[] {1L, 2L});
        extras.put("asins", new String[] {"B01"});
        Map<String, Object> read = helper.readObjectMap(helper.writeObjectAsString(extras));
        assertArrayEquals(new long[] {1L, 2L}, (long[]) read.get("ids"));
        assertArrayEquals(new String[] {"B01"}, (String[]) read.get("asins"));

        try {
            // The class name rides in the first element of the inner pair and its value in the
            // second; java.io.File is not one of the allowed types, so reading throws
            // ProcessingException.
            helper.readObjectList("[[\"java.io.File\",\"notes.txt\"]]");
            fail("a class outside the card model was read");
        } catch (ProcessingException expected) {
            // refused by the type validator
        }
    }

    @Test
    public void baseBuilderValues_reachTemplates119And121() throws Exception {
        // The same location is passed as both of Template119's first two arguments.
        ImageItem.Location location = ImageItem.Location.from("https://img/a.png").build();
        TextItem link = new TextItem.Builder("More").withPrimaryAction(new SimpleAction.Builder("Open").build()).build();
        // withId and withExtra are set on each template's builder; the getters show the values
        // reached both built templates.
        Template119 t119 = new Template119.Builder(location, location, new TextItem.Builder("About").build(), link)
                .withId("t119").withExtra("k", "v").build();
        Template121 t121 = new Template121.Builder(image("b")).withId("t121").withExtra("k", "v").build();

        assertEquals("t119", t119.getId());
        assertEquals("v", t119.getExtra("k"));
        assertEquals("t121", t121.getId());
        assertEquals("v", t121.getExtra("k"));
    }

    @Test
    public void taggedItemBuilderReusedAfterBuild_leavesTheBuiltItemsTags() throws Exception {
        DescriptiveImageItem main = new DescriptiveImageItem.Builder("https://img/m.png", "Main", "main").build();
        TaggedItem.Builder builder = new TaggedItem.Builder(main).withTextTag(new TextItem.Builder("New").build());
        // Built with one tag; the builder then gets a second tag and builds again, and first must
        // still report exactly one tag.
        TaggedItem first = builder.build();

        builder.withTextTag(new TextItem.Builder("Sale").build()).build();

        assertEquals(1, first.getTags().size());
    }

    @Test
    public void progressOfNothingOutOfNothingBuildsAnEmptyBar() throws Exception {
        // Progress 0 of a total of 0 must build rather than throw, and reads back as 0.
        ImageItem item = new ImageItem.Builder("https://img/a.png", "content a").withContentProgress(0, 0).build();

        assertEquals(Integer.valueOf(0), item.getContentProgress());
    }

    @Test
    public void greetingKeepsADollarSignInTheUserName() throws Exception {
        // "${userName}" is replaced by getTitle's argument; the $ in "Ke$ha" must appear
        // literally, since in a regex replacement string a $ would be read as a group reference.
        UserItem user = new UserItem.Builder("Your avatar").withTitleFormat("Hello ${userName}").build();

        assertEquals("Hello Ke$ha", user.getTitle("Ke$ha"));
    }
}
