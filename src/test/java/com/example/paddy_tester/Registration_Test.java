/*
 * Walks a tablet through registering with the server and pairing it with a PIN. The cases include
 * a stopped server, a PIN that is too short or wrong, and a tablet the server does not know.
 */
package com.example.paddy_tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Registration_Test extends Paddy_Test_Base
{
	private String Saved_Guid()
	{
		// Returns an empty string when no guid has been saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Paddy_Activity.PREFS_NAME, 0).getString("tablet_guid", "");
	}

	@Test
	public void Register_Saves_The_Servers_Guid_And_Asks_For_Pairing() throws Exception
	{
		Launch().findViewById(R.id.Register_Button).performClick();
		assertTrue(Wait_For(() -> Text().equals("Pairing Required"), 10000));
		assertEquals(1, Server.Tablets.size());
		// The guid the app saved is the key the server registered the tablet under.
		assertTrue(Server.Tablets.containsKey(Saved_Guid()));
		assertEquals(Paddy_Activity.MKIOSK_VERSION_GUID, Server.Tablets.get(Saved_Guid()).Last_Fields.get("VER"));
		assertTrue(Shown(R.id.Pin_Text) && Shown(R.id.Pin_Button) && !Shown(R.id.Register_Button));
	}

	@Test
	public void Register_With_The_Server_Down_Shows_The_Error_And_Registration() throws Exception
	{
		Server.Stop();
		Launch().findViewById(R.id.Register_Button).performClick();
		assertTrue(Wait_For(() -> Dialog_Text().startsWith("Error: "), 10000));
		assertEquals("Registration Required", Text());
		assertTrue(Shown(R.id.Register_Button));
		assertEquals("", Saved_Guid());
		// The server is restarted so Stop_All can stop it, as in every other test.
		Server.Start();
	}

	@Test
	public void Pairing_Checks_The_Pin_Length_Then_The_Servers_Pin() throws Exception
	{
		String Guid = Saved_Tablet(0);
		Launch();
		assertEquals("Pairing Required", Text());

		Act.Pin_Text.setText("123");
		Act.Pin_Button.performClick();
		assertEquals("Pin Is too Short", Dialog_Text());
		// The short PIN is refused locally: after 300 ms the server has still had no check-in from
		// this tablet.
		Wait_For(() -> false, 300);
		assertEquals(null, Server.Tablets.get(Guid).Last_Fields);

		Act.Pin_Text.setText("9999");
		Act.Pin_Button.performClick();
		assertTrue(Wait_For(() -> Dialog_Text().equals("Pin Not Accepted"), 10000));
		assertEquals("Pairing Required", Text());
		// The wrong PIN reaches the server in the field named other.
		assertEquals("9999", Server.Tablets.get(Guid).Last_Fields.get("other"));

		// 1234 is the server's pairing pin, so the tablet is moved to status 1 and waits for a
		// kiosk.
		Act.Pin_Text.setText("1234");
		Act.Pin_Button.performClick();
		assertTrue(Wait_For(() -> Text().startsWith("Waiting For Kiosk Assignment"), 10000));
		assertEquals("Tablet Paired", Dialog_Text());
		assertEquals(1, Server.Tablets.get(Guid).Status);
	}

	@Test
	public void Pairing_An_Unknown_Tablet_Forgets_It() throws Exception
	{
		Saved_Tablet(0);
		Server.Tablets.clear();
		Launch();
		Act.Pin_Text.setText("1234");
		Act.Pin_Button.performClick();
		assertTrue(Wait_For(() -> Shown(R.id.Register_Button), 10000));
		// Because the server does not know the tablet, the saved guid is cleared and the app
		// returns to registration.
		assertEquals("", Saved_Guid());
		assertFalse(Shown(R.id.Pin_Text));
	}
}
