/*
 * Produces an upload body as prefix text, then the Base64 encoding of a document, then postfix
 * text. The document comes either from a byte array or from a stream that the constructor reads
 * fully into memory. available() reports the total encoded size up front. read(byte[]) moves
 * through the three phases, and each call returns bytes from one phase only. mTotalWritten counts
 * prefix bytes plus raw document bytes consumed, and postfixindex tracks the postfix. Once the
 * postfix is exhausted, read returns -1.
 */
package de.norrolio.signdocmobile.utils;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadDocumentInputStream extends InputStream {

    private final byte[] mPrefix;
    private final byte[] mPostfix;

    private final int prefixSize;
    private final int dataSize;
    private final int postfixSize;

    private final byte[] mData;
    private InputStream mDataStream;
    private int mDataLength;
    private int mTotalWritten = 0;
    private boolean base64ReadDone = false;
    private int postfixindex = 0;

    public UploadDocumentInputStream(String prefix, byte[] data, InputStream dataStream, String posfix) {
        mPrefix = prefix.getBytes();
        mPostfix = posfix.getBytes();

        prefixSize = mPrefix.length;

        mData = data;
        mDataStream = dataStream;

        mDataLength = 0;
        if (mData != null) {
            mDataLength = mData.length;
        } else if (dataStream != null){
            try {
                // available() may count only part of the data, so the stream is read to its end to
                // know the length, and the data is then taken from that copy.
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                // The copy is read in 64 KiB chunks until end of stream; a read error leaves the
                // length at 0.
                byte[] chunk = new byte[0x10000];
                for (int n; (n = dataStream.read(chunk)) != -1; ) {
                    all.write(chunk, 0, n);
                }
                mDataStream = new ByteArrayInputStream(all.toByteArray());
                mDataLength = all.size();
            } catch (IOException e) {
                SDMLog.printStackTrace(e);
            }
        }
        // Unpadded Base64 length plus '=' padding. For 10 bytes this is (42/3)=14 plus 2 padding,
        // giving 16. For 9 bytes it is 12 plus 0.
        int code_size = ((mDataLength * 4 + 2) / 3);
        int padding_size = mDataLength % 3 != 0 ? (3 - (mDataLength % 3)) : 0;
        dataSize = code_size + padding_size;
        postfixSize = mPostfix.length;
    }

    @Override
    public int available() {
        return (prefixSize + dataSize + postfixSize);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        mTotalWritten++;
        return 0;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int written = -1;
        // The prefix is copied in pieces no longer than b. A 100-byte prefix read with a 64-byte
        // buffer takes two calls, returning 64 and then 36.
        if (mTotalWritten < prefixSize) {
            written = b.length;
            if (mTotalWritten + written > mPrefix.length) {
                written = mPrefix.length - mTotalWritten;
            }
            System.arraycopy(mPrefix, mTotalWritten, b, 0, written);
            mTotalWritten += written;
        } else if (!base64ReadDone) {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(ba, Base64.NO_WRAP);
            try {
                // Raw chunk size whose encoding fills b. For an 8192-byte buffer, 6144 raw bytes
                // encode to exactly 8192. Because 6144 is a multiple of 3, only the last chunk
                // carries padding, so the separately encoded chunks join into one valid Base64
                // text; this needs b's length to be a multiple of 4.
                int bufSize = (int) Math.ceil(((double) b.length / 4) * 3);

                byte[] buf = new byte[bufSize];
                int preEncodeLength = buf.length;
                if (mData != null) {
                    // The last chunk is shortened to the raw bytes left and ends this phase. For
                    // example, with 10000 bytes and 6144-byte chunks, the second call encodes 3856
                    // bytes.
                    if (mTotalWritten + preEncodeLength - prefixSize > mData.length || mData.length - mTotalWritten - prefixSize == 0) {
                        preEncodeLength = mData.length - (mTotalWritten - prefixSize);
                        base64ReadDone = true;
                    }
                    System.arraycopy(mData, mTotalWritten - prefixSize, buf, 0, preEncodeLength);
                } else if (mDataStream != null) {
                    if (mTotalWritten + preEncodeLength - prefixSize> mDataLength || mDataLength - mTotalWritten - prefixSize== 0) {
                        preEncodeLength = mDataLength - (mTotalWritten - prefixSize);
                        base64ReadDone = true;
                    }
                    // the constructor's in-memory copy fills the whole chunk in one read
                    mDataStream.read(buf, 0, preEncodeLength);
                }

                base64.write(buf, 0, preEncodeLength);
                // Each chunk uses a fresh encoder, and closing it emits that chunk's final bytes
                // and any padding.
                base64.close();

                byte[] encoded = ba.toByteArray();
                System.arraycopy(encoded, 0, b, 0, encoded.length);

                written = encoded.length;
                // The counter advances by raw bytes, not encoded bytes, because it indexes into
                // the raw data.
                mTotalWritten += preEncodeLength;
            } catch (IOException e) {
                SDMLog.printStackTrace(e);
                throw e;
            }
        } else if (postfixindex < postfixSize) {
            written = b.length;
            if (postfixindex + written > mPostfix.length) {
                written = mPostfix.length - postfixindex;
            }
            System.arraycopy(mPostfix, postfixindex, b, 0, written);
            postfixindex += written;
            mTotalWritten += written;
        }
        return written;
    }
}
