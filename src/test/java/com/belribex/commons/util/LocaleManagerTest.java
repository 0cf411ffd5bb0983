package com.belribex.commons.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void chineseScriptsAndRegionsMapToTheTwoWrittenForms() {
        LocaleManager.DefaultLocaleTranslator t = new LocaleManager.DefaultLocaleTranslator();
        assertEquals(LocaleManager.TRADITIONAL_CHINESE, t.translate(new Locale("zh", "HK")));
        assertEquals(LocaleManager.SIMPLIFIED_CHINESE, t.translate(new Locale("zh", "SG")));
        assertEquals(LocaleManager.SIMPLIFIED_CHINESE,
                t.translate(new Locale.Builder().setLanguage("zh").setScript("Hans").setRegion("HK").build()));
        assertEquals(Locale.FRANCE, t.translate(Locale.FRANCE));
    }
}
