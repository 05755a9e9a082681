/*
 * Checks CacheStorage on top of FileStorage.buffer. A value written through one cache is read back
 * by a new cache on the same file. An empty, unparseable or missing file gives the default "d",
 * and a failed write leaves the value in memory unchanged.
 */
package com.elnezo.cuebiqsdk.sdk2.storage;

import static org.junit.Assert.*;

import android.content.Context;

import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.JsonParser;
import com.google.gson.Gson;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String cached() {
        // Each call builds a fresh cache, so the value comes from the file and not from an earlier
        // cache's memory.
        return new CacheStorage<>("d", String.class, FileStorage.buffer(app), new JsonParser(new Gson())).getCurrentValue();
    }

    @Test
    public void writtenModelIsReadBackByANewCache() {
        new CacheStorage<>("d", String.class, FileStorage.buffer(app), new JsonParser(new Gson())).updateValue("saved");
        assertEquals("saved", cached());
    }

    @Test
    public void emptyMissingOrBadFileKeepsDefault() {
        assertEquals("d", cached());
        Storage s = FileStorage.buffer(app);
        s.write("\"a longer text\"");
        // A shorter write after a longer one reads back as "x" alone, so each write replaces the
        // file's whole content.
        s.write("\"x\"");
        assertEquals("x", cached());
        s.write("");
        assertEquals("d", cached());
        s.write("{");
        assertEquals("d", cached());
    }

    @Test
    public void failedWriteKeepsCurrentValue() {
        // A directory created at the file's path makes both writes and reads of the buffer fail.
        assertTrue(new File(app.getFilesDir(), "buffer").mkdirs());
        CacheStorage<String> c = new CacheStorage<>("d", String.class, FileStorage.buffer(app), new JsonParser(new Gson()));
        c.updateValue("new");
        // The current value stays "d" because the write of "new" failed.
        assertEquals("d", c.getCurrentValue());
        assertTrue(FileStorage.buffer(app).read() instanceof QTry.Failure);
    }
}
