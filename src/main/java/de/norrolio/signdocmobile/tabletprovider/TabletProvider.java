/*
 * Runs on its own thread as a terminal client of a tablet server. It sends a terminal
 * configuration as XML over the transport channel and then loops, answering each server response
 * with a new request. XML responses are parsed into server messages, and each is answered with a
 * wait message. Binary responses are split into binary messages that BinaryHandler passes to the
 * capture device, collecting reply bytes that are sent back as one binary message. Other threads
 * stop the loop by queueing a cancel input through addInput; the loop checks for it after each
 * exchange.
 */
package de.norrolio.signdocmobile.tabletprovider;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TabletProvider implements Runnable {

	/**
	 * Only stores the collaborators; nothing touches the transport until run calls init. The image
	 * buffer and binary handler are created once here, so they are reused across every binary
	 * response of this provider.
	 */
	public TabletProvider(String tabletServer, String deviceID, ICaptureDevice captureDevice, ITransportChannel transport) {
		mTransport = transport;
		mTabletServer = tabletServer;
		mTerminalID = deviceID;
		mCaptureDevice = captureDevice;
		mImage = new BinaryImageData();
		mBinary = new BinaryHandler();
	}

	@SuppressWarnings("null")
	private ITransportChannel.TranportResponse init() {
		ITransportChannel.TranportResponse rsp = null;
		this.mTransport.init();
		try {
			// The stored host is prefixed with the http scheme, and port 3030 and the /terminal
			// path are appended to give the endpoint URL.
			String tabletServer = "http://";
			tabletServer += this.mTabletServer;
			tabletServer += ":3030";
			tabletServer += "/terminal";
			this.mTransport.setTabletServer(tabletServer);
			this.mTransport.setTerminalID(mTerminalID);

			TerminalConfig tCnf = new TerminalConfig();
			tCnf.setVersion(1.0);
			tCnf.setID(mTerminalID);

			tCnf.setLanguage("en");
			tCnf.setTerritory("US");

			tCnf.setBinaryToTerminalChannel(TerminalConfig.Channel.CHNL_HTTP_TUNNEL);
			tCnf.setBinaryFromTerminalChannel(TerminalConfig.Channel.CHNL_HTTP_TUNNEL);

			tCnf.addBinaryFromTerminalFormat(TerminalConfig.SampleFormat.SF_SIMPLE16BIT);

			// The config parts are inner classes of TerminalConfig, so they must be created
			// through the tCnf instance.
			TerminalConfig.GerenicConfig gCfn = tCnf.new GerenicConfig();

			TerminalConfig.CaptureProperties gCfgCapureProperties = tCnf.new CaptureProperties();
			gCfgCapureProperties.setHeight(1000);
			gCfgCapureProperties.setWidth(1000);
			gCfgCapureProperties.setResolutionMM(10);
			gCfgCapureProperties.setPressureLevels(2);
			gCfgCapureProperties.setSampleRate(200);
			gCfn.setCaptureProperties(gCfgCapureProperties);

			TerminalConfig.DisplayProperties gCfgDisplayProperties = tCnf.new DisplayProperties();
			gCfgDisplayProperties.setHeight(1000);
			gCfgDisplayProperties.setWidth(1000);
			gCfgDisplayProperties.setHeightMM(10);
			gCfgDisplayProperties.setWidthMM(10);
			gCfgDisplayProperties.setRedBPP(8);
			gCfgDisplayProperties.setGreenBPP(8);
			gCfgDisplayProperties.setBlueBPP(8);
			gCfn.setDisplayProperties(gCfgDisplayProperties);

			// default device
			gCfn.setDeviceID("0");

			TerminalConfig.GerenicCapabilities gCfgGenericCapabilities = tCnf.new GerenicCapabilities();
			gCfgGenericCapabilities.addBitmapFormats(TerminalConfig.BitmapFormat.BF_PNG);
			gCfgGenericCapabilities.setStrokeColor(TerminalConfig.StrokeColor.SC_RGB);
			gCfn.setGerenicCapabilities(gCfgGenericCapabilities);

			tCnf.setGerenicConfig(gCfn);

			// The transport must already know the server URL and terminal ID, set above, before
			// this first message is sent.
			String cfgXml = tCnf.writeXml();
			rsp = mTransport.sendMessage(cfgXml);
		} catch (Exception e) {

			Log.e("TabletProvider", String.valueOf(e.getMessage()));
			rsp = null;
		}
		return rsp;
	}

	@Override
	public void run() {

		ITransportChannel.TranportResponse rsp = init();
		if (rsp != null) {
			Log.d("TabletProvider init response", new String(rsp.getResponse()));
			// Each pass consumes rsp and replaces it with the server's answer to the request just
			// sent. The loop ends when the return code is not rc_ok, the content type is neither
			// XML nor octet stream, a cancel input is found, or an exception is thrown.
			while (ITransportChannel.ReturnCode.rc_ok == rsp.getReturnCode()) {
				try {
					if (ITransportChannel.ContentType.ct_application_xml == rsp.getContentType()) {
						Log.d("TabletProvider::run", "received xml from server");
						ByteArrayInputStream inStr = new ByteArrayInputStream(rsp.getResponse());
						ServerMsg svrMsg = ServerMsgParser.parseServer(inStr);

						TerminalMsg terminalMsg = null;
						ArrayList<String> nextList = null;

						// Only the config and capture messages set terminalMsg. For every other
						// type it stays null, which leads to the exception below and ends the
						// thread.
						if (ServerMsg.MessageType.SM_SERVER_CONFIG == svrMsg.getType()) {
							ServerConfig svrCnfg = (ServerConfig) svrMsg;
							nextList = svrCnfg.getNext();
							TerminalWait tWait = new TerminalWait();
							tWait.setID(mTerminalID);
							terminalMsg = tWait;
						} else if (ServerMsg.MessageType.SM_SERVER_ALIVE == svrMsg.getType()) {
							Log.w("TabletProvider", "todo SM_SERVER_ALIVE");
						} else if (ServerMsg.MessageType.SM_SERVER_CAPTURE == svrMsg.getType()) {
							Log.w("TabletProvider", "todo SM_SERVER_CAPTURE");
							ServerCapture svrCap = (ServerCapture) svrMsg;
							// The buttons from the capture message are handed to the capture
							// device before the terminal replies with a wait message.
							mCaptureDevice.setButtons(svrCap.getButtons());
							nextList = svrCap.getNext();
							TerminalWait tWait = new TerminalWait();
							tWait.setID(mTerminalID);
							terminalMsg = tWait;
						} else if (ServerMsg.MessageType.SM_SERVER_DONE == svrMsg.getType()) {
							Log.w("TabletProvider", "todo SM_SERVER_DONE");
						} else if (ServerMsg.MessageType.SM_SERVER_READY == svrMsg.getType()) {
							Log.w("TabletProvider", "todo SM_SERVER_READY");
						} else if (ServerMsg.MessageType.SM_SERVER_TOKEN == svrMsg.getType()) {
							Log.w("TabletProvider", "todo SM_SERVER_TOKEN");
						} else {
							Log.e("TabletProvider", "not expecting this:" + svrMsg.getType());
						}

						// what is next -- check and log for debugging
						if (null != nextList) {
							String next;
							for (Iterator<String> it1 = nextList.iterator(); it1.hasNext();) {
								next = it1.next();

								Log.i("TabletProvider::SM_SERVER_CONFIG", next);
								if (0 == next.compareTo("terminal_init")) {

								} else if (0 == next.compareTo("terminal_token")) {

								} else if (0 == next.compareTo("terminal_capture")) {

								} else {
									Log.e("TabletProvider", "not expecting this as next:" + next);
								}
							}
						}

						// send reply to server
						if (null == terminalMsg) {
							Log.e("TabletProvider::run", "no request available");
							throw new Exception("TabletProvider::run no request available");
						}
						rsp = mTransport.sendMessage(terminalMsg.writeXml());
					} else if (ITransportChannel.ContentType.ct_application_octet_stream == rsp.getContentType()) {
						// binary data
						Log.d("TabletProvider::run", "received some binary from server");

						// parse input
						BinaryMessagesParser bParser = new BinaryMessagesParser();
						// The parser holds the whole octet-stream body, and processBinary pulls
						// its messages out one at a time.
						bParser.importBytes(rsp.getResponse());

						// build reply
						BinaryMessagesBuilder bMsg = new BinaryMessagesBuilder();
						// The bytes the handler added to bMsg form one binary reply, sent with its
						// explicit size.
						if (mBinary.processBinary(bParser, bMsg)) {
							rsp = mTransport.sendMessage(bMsg.getData(), bMsg.getSize());
						} else {
							// nothing to send, send a wait message
							TerminalWait tWait = new TerminalWait();
							tWait.setID(mTerminalID);

							rsp = mTransport.sendMessage(tWait.writeXml());
						}
					} else {
						// Leaving the loop while the return code is still rc_ok means the error
						// report after the loop logs nothing.
						Log.d("TabletProvider::run", "TabletProvider response broken");
						// the same response would be looked at again and again
						break;
					}

					// check for cancel
					if (hasExitInput()) {
						Log.d("TabletProvider::run", "exiting thread");
						cleanup();

						// we are out
						return;
					}
				} catch (Exception e) {
					// This exit path returns without calling cleanup, so the transport is not shut
					// down here.
					Log.e("TabletProvider", "Exception:" + e.getMessage());
					e.printStackTrace();
					// force exit
					return;
				}

			}

			// Reached only after the loop has ended. A failed response is logged with its error
			// text, or with "unknown" when it has none.
			if (ITransportChannel.ReturnCode.rc_ok != rsp.getReturnCode()) {
				String error = "unknown";
				if (null != rsp.getError()) {
					error = rsp.getError();
				}
				Log.d("TabletProvider respoonse Error",error);
			}
		} else {
			Log.e("TabletProvider init response", "null");
		}

	}
	
	
	
	/**
	 * Queues input for the run thread. LinkedBlockingQueue is thread-safe and unbounded by
	 * default, so offer normally returns true.
	 */
	public boolean addInput(TabletInput input) {
		return mTabletInput.offer(input);

	}

	/**
	 * Consumes at most one queued input per call and reports whether it was a cancel. Any other
	 * input is removed and discarded. The peek keeps the loop from blocking when the queue is
	 * empty; after a successful peek, the poll normally returns at once. An interrupt while
	 * waiting is swallowed and reported as no cancel.
	 */
	private boolean hasExitInput() {
		boolean rc = false;
		try {
			// no wait
			if (null != mTabletInput.peek()) {
				TabletInput ti = mTabletInput.poll(TABLET_POLL_TIMEOUT, TimeUnit.SECONDS);
				if (TabletInput.TI_ID_CANCEL == ti.getID()) {
					Log.d("TabletProvider::run", "received cancel instruction");
					rc = true;
				}
			}
		} catch (InterruptedException e) {
		}
		return rc;
	}

	/**
	 * Called only on the cancel path.
	 */
	private void cleanup() {
		mTransport.shutdown();

	}


	
	private ITransportChannel mTransport;
	private String mTerminalID;
	private String mTabletServer;

	/**
	 * Timeout in seconds for the poll in hasExitInput.
	 */
	final long TABLET_POLL_TIMEOUT = 10;
	private LinkedBlockingQueue<TabletInput> mTabletInput = new LinkedBlockingQueue<TabletInput>();
	
	/**
	 * bps_image is entered after a valid image header and left when the image buffer is filled;
	 * image data is accepted only in that state.
	 */
	enum BinParserState {
		bps_neutral, bps_image
	}
	
	
	ICaptureDevice mCaptureDevice = null;
	BinaryImageData mImage = null;
	BinaryHandler mBinary = null ;
	public class BinaryHandler {
		private BinParserState mState;
		/**
		 * -1 means no image start is pending; otherwise it holds the ImageStart code from the
		 * start message.
		 */
		private int mImageStart = -1 ;

		/**
		 * Handles every message in one binary response and returns true on every exit path. State
		 * and the pending image start are reset on each call, so an image header and its data must
		 * arrive in the same response. Parsing stops at RC_END. On RC_ERROR, or when a handler
		 * returns false, one tsb_t_error byte is appended and the remaining messages are skipped.
		 * For example, a tsb_s_error message or an unknown code leaves ok false, so an error byte
		 * is added and processing stops.
		 */
		private boolean processBinary(BinaryMessagesParser parser, BinaryMessagesBuilder builder) {
			mState = BinParserState.bps_neutral;
			mImageStart = -1;

			boolean ok = false;
			while (true) {
				BinaryMessagesParser.BinaryMessage nm = parser.nextMessage();
				if (BinaryMessagesParser.RC_END == nm.mMessage) {
					ok = true;
					break;
				} else if (BinaryMessagesParser.RC_ERROR == nm.mMessage) {
					Log.e("TabletProvider::processBinary", "ERROR: invalid binary message\n");
					builder.add((byte) TerminalMsg.TerminalServerBinary.tsb_t_error.val());
					ok = true;
					break;
				} else {
					
					int iPayload = 0;
					if (null != nm.mPayload) {
						iPayload = nm.mPayload.length;
					}
					Log.d("TabletProvider::processBinary", "Next message:" + nm.mMessage + " payloadsize:" + iPayload);
					
				}

				// ok is reset here so that only the handler for this message decides whether
				// processing continues.
				ok = false;

				// maybe do CaptureDevice operation
				if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_capture_start.val()) {
					// Starting a capture always counts as success; the capture device writes its
					// own reply into the builder.
					mCaptureDevice.capture(builder, 3);
					ok = true;
				}else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_clear.val()) {

					ok = processClear(nm.mPayload, builder);
				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_echo.val()) {

					ok = processEcho(nm.mPayload, builder);

				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_stroke_color.val()) {

					ok = processStrokeColor(nm.mPayload, builder);

				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_status.val()) {

					ok = processStatus(nm.mPayload, builder);

				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_clip.val()) {

					ok = processClip(nm.mPayload, builder);

				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_image_header.val()) {

					ok = processImageHeader(nm.mPayload);

				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_image_data.val()) {

					ok = processImageData(nm.mPayload, builder);

				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_image_start.val()) {

					ok = processImageStart(nm.mPayload);

				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_image_end.val()) {

					ok = processImageEnd(nm.mPayload, builder);

				} else if (nm.mMessage == TerminalMsg.TerminalServerBinary.tsb_s_error.val()) {

					Log.w("TabletProvider::processBinary", "todo image error");

				} else {
					Log.e("TabletProvider::processBinary", "error uknown message:" + nm.mMessage);
				}

				if (!ok) {
					Log.e("TabletProvider::processBinary", "not OK return error");
					builder.add((byte) TerminalMsg.TerminalServerBinary.tsb_t_error.val());
					ok = true;
					break;
				}
			}

			return ok;
		}

		/**
		 * Always appends exactly one byte and returns true, so a bad echo payload never stops
		 * processing. The byte is tsb_t_nak unless the payload is a single 0 or 1; in that case it
		 * is whatever setEcho returns.
		 */
		boolean processEcho(byte[] payload, BinaryMessagesBuilder builder) {

			Log.d("TabletProvider::processEcho", " called ");
			int result = TerminalMsg.TerminalServerBinary.tsb_t_nak.val();

			if (payload.length != 1) {
				Log.e("TabletProvider::processBinary", "ERROR: invalid size for tsb_s_echo");
			} else if (payload[0] == 0) {
				result = mCaptureDevice.setEcho(false);
				Log.i("TabletProvider::processBinary", "echo false");
			} else if (payload[0] == 1) {
				result = mCaptureDevice.setEcho(true);
				Log.i("TabletProvider::processBinary", "echo true");
			} else {
				Log.e("TabletProvider::processBinary", "ERROR: invalid data for tsb_s_echo");

			}

			builder.add((byte) result);
			return true;
		}

		/**
		 * A null payload clears to white, one byte is used as the colour directly, and three bytes
		 * are read as RGB; any other length gives tsb_t_nak. The clear and the background redraw
		 * run only while the result is still ack. A byte is appended only when the result is not
		 * ack, so a successful clear sends no reply.
		 */
		boolean processClear(byte[] payload, BinaryMessagesBuilder builder) {

			Log.d("TabletProvider::processClear", " called ");

			int color = 0;
			int result = TerminalMsg.TerminalServerBinary.tsb_t_ack.val();

			if (payload == null) {
				// white clear
				color = 0xFFFFFF;
				Log.i("TabletProvider::processClear", "no color");
			} else if (payload.length == 1) {
				color = payload[0];
				Log.i("TabletProvider::processClear", "Color 1 byte:" + color);

			} else if (payload.length == 3) {
				// get color
				color |= (payload[0] & 0xFF) << 16;
				color |= (payload[1] & 0xFF) << 8;
				color |= (payload[2] & 0xFF) << 0;
				Log.i("TabletProvider::processClear", "Color 3 bytes:" + color);

			} else {
				result = TerminalMsg.TerminalServerBinary.tsb_t_nak.val();
			}

			if (result == TerminalMsg.TerminalServerBinary.tsb_t_ack.val()) {
				result = mCaptureDevice.clear(color);
				mCaptureDevice.drawBackground(false);
			}

			// only reply on failure
			if (result != TerminalMsg.TerminalServerBinary.tsb_t_ack.val()) {
				
				builder.add((byte) result);
			}

			return true;
		}

		/**
		 * The clip data must be read completely, with a nonzero count equal to the payload length.
		 * Otherwise false is returned and processBinary answers with tsb_t_error. On success the
		 * reply is the byte setClip returns.
		 */
		boolean processClip(byte[] payload, BinaryMessagesBuilder builder) {

			Log.d("TabletProvider::processClip", " called ");

			boolean ok = false;

			BinaryClipData bcd = new BinaryClipData();
			int count = bcd.read(payload);
			if ((0 == count) || (count != payload.length)) {
				Log.d("TabletProvider::processClip", "ERROR: cannot read clip data");
			} else {
				int result = mCaptureDevice.setClip(bcd);
				builder.add((byte) result);
				ok = true;
			}
			return ok;
		}

		/**
		 * Colour decoding matches processClear, except that a null or empty payload selects colour
		 * 0 rather than white. One reply byte is always appended: the nak for a bad length, or the
		 * result of setStrokeColor.
		 */
		boolean processStrokeColor(byte[] payload, BinaryMessagesBuilder builder) {

			Log.d("TabletProvider::processStrokeColor", " called ");

			boolean ok = true;

			int color = 0;
			int result = TerminalMsg.TerminalServerBinary.tsb_t_ack.val();

			if (payload == null || payload.length == 0) {
				color = 0;
				Log.i("TabletProvider::processClear", "no color");
			} else if (payload.length == 1) {
				color = payload[0];
				Log.i("TabletProvider::processClear", "color 1 byte:" + color);
			} else if (payload.length == 3) {
				// get color
				color |= (payload[0] & 0xFF) << 16;
				color |= (payload[1] & 0xFF) << 8;
				color |= (payload[2] & 0xFF) << 0;
				Log.i("TabletProvider::processClear", "color 3 bytes:" + color);
			} else {
				result = TerminalMsg.TerminalServerBinary.tsb_t_nak.val();
			}

			if (result == TerminalMsg.TerminalServerBinary.tsb_t_ack.val()) {
				result = mCaptureDevice.setStrokeColor(color);
			}

			builder.add((byte) result);

			return ok;
		}

		/**
		 * Sends no reply on success. Accepts exactly one byte holding an ImageStart code. It is
		 * refused while another start is still pending, so a start must be closed by
		 * processImageEnd, or dropped by a failed setImage, before the next one.
		 */
		public boolean processImageStart(byte[] bytes) {

			boolean ok = false;
			Log.d("BinaryImageData::readStart", "image start");
			if (bytes.length != 1) {
				Log.e("BinaryImageData::readStart", "ERROR: tsb_s_image_start: invalid size of payload\n");
			} else {
				byte v = bytes[0];
				if ((v != ImageStart.is_now.val()) && (v != ImageStart.is_landscape.val()) && (v != ImageStart.is_portrait.val())) {
					Log.e("BinaryImageData::readStart", "ERROR: tsb_s_image_start: invalid payload:" + v);
				} else if (mImageStart != -1) {
					Log.e("BinaryImageData::readStart", "ERROR: nested tsb_s_image_start\n");
				} else {
					mImageStart = v;
					ok = true;
				}
			}
			return ok;
		}

		/**
		 * Needs exactly nine bytes, a nonzero read count from readHeader and a passing header
		 * check. Only then does it switch to image state and size the buffer to the header's size.
		 * A header sends no reply of its own.
		 */
		boolean processImageHeader(byte[] payload) {

			boolean ok = false;
			Log.d("TabletProvider::processImageHeader", "called");
			if (payload.length != 9) {
				Log.e("TabletProvider::processImageHeader", "ERROR: tsb_s_image_header: invalid size of payload\n");
			} else {
				int c = mImage.readHeader(payload);

				if (0 == c) {
					Log.e("TabletProvider::processImageHeader", "ERROR: invalid image header\n");
				} else {
					if (!mImage.getImageHeader().check()) {
						Log.e("TabletProvider::processImageHeader", "ERROR: invalid image header (" + mImage.getImageHeader().getFormat() + "," + mImage.getImageHeader().getX() + ","
								+ mImage.getImageHeader().getY() + "," + mImage.getImageHeader().getSize() + ")");
					} else {

						mState = BinParserState.bps_image;

						mImage.resizeImage(mImage.getImageHeader().getSize());
						ok = true;
					}
				}
			}

			return ok;

		}

		/**
		 * Feeds payload chunks into the image until it is filled, then passes the image to the
		 * capture device. A result other than ack is replied at once and drops any pending start.
		 * An ack with no start pending draws the background and replies ack now. An ack while a
		 * start is pending sends nothing yet; processImageEnd draws and acknowledges later.
		 * Returns what readData reports for this chunk.
		 */
		boolean processImageData(byte[] payload, BinaryMessagesBuilder builder) {

			boolean ok = false;

			if (BinParserState.bps_image != mState) {
				Log.e("TabletProvider::processImageData", "ERROR: got image data without image header\n");
			} else {
				// feed the incoming data to the image
				ok = mImage.readData(payload);
				if (mImage.isFilled()) {
					// done -- so check if we got an image start
					mState = BinParserState.bps_neutral;
					Log.i("TabletProvider::processImageData", "Got image");
					int result = mCaptureDevice.setImage(mImage);
					if (result == TerminalMsg.TerminalServerBinary.tsb_t_ack.val()) {
						if (mImageStart == -1) {
							mCaptureDevice.drawBackground(true);
						}
							
					}

					// ACK or NAK depending
					if (result != TerminalMsg.TerminalServerBinary.tsb_t_ack.val()) {
						builder.add((byte) result);
						mImageStart = -1;
					} else if (mImageStart == -1) {
						builder.add((byte) result);
					}
				}
			}

			return ok;
		}

		/**
		 * Must carry no payload and needs a pending image start. It clears the start, draws the
		 * background that processImageData deferred, and replies ack. In any other case it returns
		 * false, so processBinary adds an error byte.
		 */
		boolean processImageEnd(byte[] payload, BinaryMessagesBuilder builder) {

			boolean ok = false;
			Log.d("TabletProvider::processImageEnd", "called");
			if (null != payload) {
				Log.e("TabletProvider::processImageEnd", "ERROR: tsb_s_image_end: invalid size of payload\n");
			} else {
				// See of an image start command was sent
				if (mImageStart == -1) {
					Log.e("TabletProvider::processImageEnd", "ERROR: tsb_s_image_end without tsb_s_image_start\n");
				} else {

					// we are done
					mImageStart = -1;

					mCaptureDevice.drawBackground(true);
					builder.add((byte) TerminalMsg.TerminalServerBinary.tsb_t_ack.val());
					ok = true;
				}
			}
			return ok;
		}

		/**
		 * Must carry no payload. It replies with the capture device's status as one byte; a
		 * payload makes it return false, which leads to an error byte.
		 */
		boolean processStatus(byte[] payload, BinaryMessagesBuilder builder) {

			boolean ok = false;

			Log.d("TabletProvider::processStatus", "get status\n");

			if (null != payload) {
				ok = false;
			} else {

				int status = mCaptureDevice.getStatus();
				builder.add((byte) status);
				ok = true;
			}
			return ok;
		}

	}

	/**
	 * Numeric codes that processImageStart compares against the single payload byte.
	 */
	enum ImageStart {
		is_now(0), is_landscape(1), is_portrait(2);
		private final int mVal;

		ImageStart(int value) {
			mVal = value;
		}

		public int val() {
			return mVal;
		}
	}
}
