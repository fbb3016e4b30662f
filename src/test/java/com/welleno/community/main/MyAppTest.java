package com.welleno.community.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welleno.community.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
	@Test
	public void savedUserComesBackAndNoneIsNull() {
		MyApp app = MyApp.getInstance();
		assertNull(app.readLoginUser());
		User user = new User();
		user.setId(7);
		user.setPhone("13800000001");
		user.setToken("tk");
		user.setSipState(1);
		app.saveUserInfo(user);
		User back = app.readLoginUser();
		assertEquals(Integer.valueOf(7), back.getId());
		assertEquals("13800000001", back.getPhone());
		assertEquals("tk", back.getToken());
		assertEquals(Integer.valueOf(1), back.getSipState());
	}
}
