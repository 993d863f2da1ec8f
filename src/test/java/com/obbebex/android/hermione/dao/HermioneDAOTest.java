/*
 * Creates the sendlist_info table on the DAO's database, adds two send items of the same patient
 * and study, and then updates one of them. It then checks that the update returned the new status
 * and that the other item kept its status and path.
 */
package com.obbebex.android.hermione.dao;

import static org.junit.Assert.assertEquals;

import com.obbebex.android.hermione.common.SendItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy database's send list, as HermioneDAO writes it. */
@RunWith(RobolectricTestRunner.class)
public class HermioneDAOTest {

	@Test
	public void updatingOneSendItemLeavesTheOthersOfItsStudy() {
		HermioneDAO dao = new HermioneDAO(RuntimeEnvironment.getApplication());
		// The test creates the table itself before the first insert.
		dao.excuteSQL("CREATE TABLE sendlist_info (id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, path TEXT,"
				+ " sended TEXT, studyid TEXT, instanceid TEXT, snapid TEXT)");
		dao.createSendlist(item("/a.dcm", "1.2.1", "false"));
		dao.createSendlist(item("/b.dcm", "1.2.2", "false"));

		assertEquals("true", dao.updateSendInfo(item("/b.dcm", "1.2.2", "true")).getStatus());
		// Both items share pid "P1" and study "1.2"; only instanceid tells them apart, so this row
		// must still be unsent.
		assertEquals("false", dao.getSendInfobyIns("1.2.1").getStatus());
		assertEquals("/a.dcm", dao.getSendInfobyIns("1.2.1").getPath());
	}

	static SendItem item(String path, String instance, String sent) {
		SendItem s = new SendItem();
		s.setPID("P1");
		s.setPath(path);
		s.setStatus(sent);
		s.setStudyID("1.2");
		s.setInstanceid(instance);
		s.setSnapId("S1");
		return s;
	}
}
