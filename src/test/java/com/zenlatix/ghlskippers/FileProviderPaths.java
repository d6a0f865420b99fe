package com.zenlatix.ghlskippers;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the folders it shares in a static cache, while each Robolectric test has a
 * data folder of its own: a test that shares files forgets the folders of the tests before it.
 */
public final class FileProviderPaths {
    public static void forget() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
