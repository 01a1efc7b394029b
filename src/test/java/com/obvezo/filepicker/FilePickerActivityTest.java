/*
 * Checks FilePickerActivity in single-pick mode: it lists only files with the requested
 * extensions, takes its title from the title extra, and finishes with RESULT_OK and the tapped
 * file's path in a one-element array.
 */
package com.obvezo.filepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvezo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Picking a file for a result, as the reader's typeface and the rule imports ask for one. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    @Test
    public void aSinglePickReturnsTheTappedFileOfTheGivenExtensions() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fonts");
        dir.mkdirs();
        // c.txt has neither extension, so the list shows 2 of the 3 files.
        for (String name : new String[]{"a.ttf", "b.otf", "c.txt"}) {
            new File(dir, name).createNewFile();
        }
        Intent intent = new Intent().putExtra("path", dir.getPath()).putExtra("file_picker", true)
                .putExtra("file_picker_single", true).putExtra("file_picker_title", "选择字体文件")
                .putExtra("file_picker_exts", new String[]{"ttf", "otf"});
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        assertEquals("选择字体文件", picker.getTitle().toString());
        ListView list = picker.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is b.otf, so the list puts a.ttf first.
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Single mode still returns an array, holding just the tapped path.
        assertArrayEquals(new String[]{new File(dir, "b.otf").getPath()},
                shadowOf(picker).getResultIntent().getStringArrayExtra("file_picker_path"));
    }
}
