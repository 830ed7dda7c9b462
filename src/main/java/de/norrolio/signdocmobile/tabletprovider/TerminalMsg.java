/*
 * Base of the XML message types here (config, init, token), which override writeXml; the base
 * version returns null. Also holds the one-byte binary codes.
 */
package de.norrolio.signdocmobile.tabletprovider;

public class TerminalMsg {
	/**
	 * The tsb_s_ codes use 0x00 to 0x7f and the tsb_t_ codes use 0x80 to 0xff, so the high bit
	 * separates the two groups. Some values, such as 0x08, are unassigned.
	 */
	public enum TerminalServerBinary {
		tsb_s_data(0x00), tsb_s_expect(0x01), tsb_s_session_id(0x02), tsb_s_key(
				0x03), tsb_s_capture_start(0x04), tsb_s_version(0x05), tsb_s_length_table(
				0x06), tsb_s_capture_end(0x07), tsb_s_conn_ok(0x09), tsb_s_conn_refused(
				0x0a), tsb_s_ping(0x0e), tsb_s_alive(0x0f), tsb_s_image_header(
				0x10), tsb_s_clear(0x11), tsb_s_echo(0x12), tsb_s_stroke_color(
				0x13), tsb_s_status(0x14), tsb_s_image_start(0x15), tsb_s_image_end(
				0x16), tsb_s_image_data(0x17), tsb_s_clip(0x18), tsb_s_error(
				0x7f),

		tsb_t_data(0x80), tsb_t_timeout(0x81), tsb_t_not_connected(0x82), tsb_t_abort(
				0x83), tsb_t_sending(0x84), tsb_t_receiving(0x85), tsb_t_id(
				0x86), tsb_t_token(0x87), tsb_t_button(0x88), tsb_t_ack(0x89), tsb_t_nak(
				0x8a), tsb_t_duplex(0x8b), tsb_t_alive(0x8e), tsb_t_ping(0x8f), tsb_t_log(
				0x90), tsb_t_error(0xff);

		private final int mVal;

		TerminalServerBinary(int aVal) {
			mVal = aVal;
		}

		/**
		 * Returns the raw code, e.g. tsb_t_ack gives 0x89 (137). ordinal() would differ because
		 * the codes skip values.
		 */
		public int val() {
			return mVal;
		}
	}

	;

	public TerminalMsg() {
		// defaults
	}

	public String writeXml() throws Exception {
		return null;
	}
}
