/*
 * Checks that HistoryDao keeps one history row per drama id: a second save for the same drama
 * replaces the first, a lookup returns every stored field, and deleting one drama leaves the other
 * untouched.
 */
package com.solvetia.ai.iplay.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvetia.ai.iplay.model.DramaHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {

    private static DramaHistory history(int dramaId, String name, int num, int seek) {
        DramaHistory h = new DramaHistory();
        h.setDramaid(dramaId);
        h.setDramaname(name);
        h.setVideotype(2);
        h.setImage("img/" + dramaId);
        h.setSeason(1);
        h.setNum(num);
        h.setDate("2024-05-01 20:30");
        h.setSeek(seek);
        return h;
    }

    @Test
    public void oneRowPerDramaIsSavedReplacedFoundAndDeleted() {
        HistoryDao dao = HistoryDao.getInstance();
        // Both ids are cleared first so rows from earlier runs cannot affect the lookups.
        dao.deleteDramaHistoryByDramaId(7401);
        dao.deleteDramaHistoryByDramaId(7402);
        assertNull(dao.getDramaHistoryByDramaId(7401));
        // The name holds an apostrophe and double quotes and must come back unchanged.
        dao.saveOrUpdateDramaHistory(history(7401, "It's \"one\"", 1, 95));
        dao.saveOrUpdateDramaHistory(history(7402, "Two", 1, 30));
        // Same drama with a new episode and seek: the lookup must return num 2 and seek 125, not 1
        // and 95.
        dao.saveOrUpdateDramaHistory(history(7401, "It's \"one\"", 2, 125));
        DramaHistory found = dao.getDramaHistoryByDramaId(7401);
        assertEquals("It's \"one\"", found.getDramaname());
        assertEquals(2, found.getVideotype());
        assertEquals("img/7401", found.getImage());
        assertEquals(2, found.getNum());
        assertEquals("2024-05-01 20:30", found.getDate());
        assertEquals(125, found.getSeek());
        dao.deleteDramaHistoryByDramaId(7401);
        assertNull(dao.getDramaHistoryByDramaId(7401));
        // The other drama's delete leaves this row and its seek of 30 in place.
        assertEquals(30, dao.getDramaHistoryByDramaId(7402).getSeek());
    }
}
