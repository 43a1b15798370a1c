/*
 * Checks that DbHelper weights read back by day: a day with one record gives its value, a second
 * recording on the same day replaces the first, and a day with no record reads as 0.
 */
package com.soltelor.app.model.db.table;

import static org.junit.Assert.assertEquals;

import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.DateFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void recordedWeightsAreFoundByDayAndTheNewestIsCurrent() {
        UserBase user = soltelorApplication.getInstance().getAccountBean();
        user.uid = 42;
        soltelorApplication.getInstance().updateUser(user);
        DbHelper db = DbHelper.getInstance();

        db.updateWeight(70.5f, DateFormatUtil.getDate(-2), true);
        db.recordWeight(69f);
        db.recordWeight(68.5f);

        assertEquals(70.5f, db.getWeight(DateFormatUtil.getDate(-2)), 0.001f);
        assertEquals(68.5f, db.getWeight(DateFormatUtil.getCurrentData()), 0.001f);
        assertEquals(68.5f, db.getCurrentWeight(), 0.001f);
        // Two entries: the day two days back and today, because the two recordings made today
        // count once.
        assertEquals(2, db.getAllWeight().size());
        assertEquals(0f, db.getWeight(DateFormatUtil.getDate(-1)), 0.001f);
    }
}
