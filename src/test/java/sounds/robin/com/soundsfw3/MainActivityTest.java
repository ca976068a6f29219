package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sounds.robin.com.soundsfw3.model.Sound;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void startsWithTheBundledSoundsByTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grd_sounds);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((Sound) grid.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Beep", "Big laugh", "Ha!", "Wait...", "What?"), titles);
    }
}
