package com.amazon.firecard.view.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import com.amazon.firecard.template.PercentageProgress;
import com.amazon.firecard.template.SimpleTimeProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en-rUS")
public class PlaybackProgressTextTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void seasonAndEpisodeAreWrittenShort() {
        assertEquals("S2 E5", new SeasonEpisodeProgress("Season 2 Episode 5: The Return").toString());
        assertEquals("S1 E12", new SeasonEpisodeProgress("s1:e12").toString());
        assertFalse(new SeasonEpisodeProgress("The Movie").isValidProcess());
        assertFalse(new SeasonEpisodeProgress(null).isValidProcess());
    }

    @Test
    public void timeProgressShowsTheTimeLeft() {
        final ParsedProgress progress = new ParsedContinueProgress(
                new SimpleTimeProgress(10, 95, TimeUnit.MINUTES), resources);
        assertEquals("1 hr, 25 min", progress.parsePlaybackString());
        assertEquals("1 hour, 25 minutes", progress.parseContentDescription());

        final ParsedProgress almostDone = new ParsedContinueProgress(new SimpleTimeProgress(3570, 3600), resources);
        assertEquals(resources.getString(com.amazon.firecard.view.R.string.time_less_than_one_minute),
                almostDone.parsePlaybackString());
    }

    @Test
    public void otherProgressShowsThePercentDone() {
        assertEquals("40%", new ParsedContinueProgress(new PercentageProgress(40), resources).parsePlaybackString());
        assertEquals("", new ParsedNullProgress().parsePlaybackString());
    }
}
