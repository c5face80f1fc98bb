package com.ellaza.android.train.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider Utils' jobs, through the providers the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ProviderUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void suggestionsNewestFirstBySubstring() throws Exception {
        int mark = SuggestionProviderConfigs.SUGGESTION_TYPE_SEARCH_KEYWORD;
        SuggestionProviderUtil.insertSuggestion(context, "北京西站", mark);
        Thread.sleep(5);
        SuggestionProviderUtil.insertSuggestion(context, "北京南站", mark);
        Thread.sleep(5);
        SuggestionProviderUtil.insertSuggestion(context, "天津站", mark);
        SuggestionProviderUtil.insertSuggestion(context, "北京北站", 2);
        Thread.sleep(5);
        SuggestionProviderUtil.insertSuggestion(context, "北京西站", mark);
        assertEquals(Arrays.asList("北京西站", "北京南站"), SuggestionProviderUtil.getAlls(context, "北京", mark));

        SuggestionProviderUtil.deleteSuggestion(context, "北京西站", mark, null);
        assertEquals(Arrays.asList("天津站", "北京南站"), SuggestionProviderUtil.getAlls(context, null, mark));
    }
}
