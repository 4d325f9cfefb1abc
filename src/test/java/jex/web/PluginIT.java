/*
 * Checks that the greet and echo plugins answer requests under their ids with their plain-text
 * replies.
 */
package jex.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PluginIT {

	private Http _http = new Http();

	@Test
	public void pluginsAnswerUnderTheirIds() throws Exception {
		assertEquals("Good day, Kim", _http.get("greet.act?NAME=Kim").body());
		assertEquals("echo /echo.act", _http.get("echo.act").body());
	}
}
