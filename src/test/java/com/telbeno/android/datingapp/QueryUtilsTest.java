package com.telbeno.android.datingapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QueryUtilsTest extends BackendTestBase {

    @Test
    public void noAnswerGivesWhatEachCallerHandles() {
        backend.stop();
        Config.API_CONTEXT = RuntimeEnvironment.getApplication();
        String internetError = Config.API_CONTEXT.getString(R.string.internet_error);
        HashMap<String, String> params = ParticipantListTest.ids("101");

        String status = QueryUtils.fetchMobileStatus(params);
        assertNull(status);
        assertFalse(QueryUtils.extractMobileStatusFromJson(status));
        assertEquals(internetError, QueryUtils.extractMobileErrorFromJson(status));
        assertEquals("5", QueryUtils.SignUp(params));
        assertTrue(QueryUtils.SignIn(params).length() <= 5);
        assertTrue(QueryUtils.extractParticipantData(params, Config.FEVER_ALL_PARTICIPANT_URL).isEmpty());
        assertEquals(internetError, QueryUtils.submitParticipantNote(params, Config.FEVER_ADD_ONLY_NOTES_URL));
        assertEquals(internetError, QueryUtils.submitParticipantNotes(params, Config.FEVER_UPDATE_PARTICIPANT_NOTES_URL));
        assertNull(QueryUtils.fetchMatchingResults(params));
        assertNull(QueryUtils.fetchParticipantStatistics(params));
        assertEquals("0", QueryUtils.getContactUsWebData());
        assertNull(QueryUtils.getWebData("instagram"));
    }

    @Test
    public void unknownLinkKeyGivesNoUrl() {
        assertNull(QueryUtils.getWebData("tiktok"));
    }
}
