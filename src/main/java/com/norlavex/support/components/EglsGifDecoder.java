/*
 * Decodes a whole GIF stream into full-size ARGB bitmaps, one per image block, each with its delay
 * in milliseconds. read buffers all bytes, walks the blocks with one shared read position,
 * decompresses each image with LZW and paints it onto a canvas after applying the previous frame's
 * disposal. nextFrame and getFrame then serve the stored frames.
 */
package com.norlavex.support.components;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解碼: LZW解壓, 依disposal合成完整幀.
 */
public class EglsGifDecoder {

	private static final int STATUS_OK = 0;
	private static final int STATUS_FORMAT_ERROR = 1;
	/** 檔案未給幀延遲(0)時改用此值(毫秒) */
	private static final int MIN_DELAY = 100;

	public static class GifFrame {
		public Bitmap image;
		public int delay;

		GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	private final List<GifFrame> frames = new ArrayList<>();
	private boolean loop = true;
	/**
	 * Position of the frame last returned by nextFrame; read and reset set it to 0, so the next
	 * call returns frame 1, not frame 0.
	 */
	private int index;
	private byte[] data;
	private int pos;

	/** 0 成功, 其他為失敗; 不拋出例外 */
	public int read(InputStream is) {
		frames.clear();
		index = 0;
		try (InputStream in = is) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
			if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
				return STATUS_FORMAT_ERROR;
			}
			// Skips the 6-byte signature and version; after width, height and the flags byte, the
			// background index and aspect bytes are skipped.
			pos = 6;
			int w = u16(), h = u16(), packed = u8();
			pos += 2;
			// Table size is 2 << (flags & 7): low bits 010 give 2 << 2 = 8 colours of three bytes
			// each.
			int[] gct = (packed & 0x80) != 0 ? colors(2 << (packed & 7)) : null;
			int[] canvas = new int[w * h], saved = null;
			int delay = 0, dispose = 0, trans = -1;
			int lastDispose = 0, lx = 0, ly = 0, lw = 0, lh = 0;
			for (int b; pos < data.length && (b = u8()) != 0x3B; ) {
				if (b == 0x21) {
					// Only the graphic control extension is parsed (pos++ skips its size byte);
					// blocks(null) then skips the rest of any extension.
					if (u8() == 0xF9) {
						pos++;
						int p = u8();
						dispose = (p >> 2) & 7;
						// Delay is stored in hundredths of a second: 5 becomes 50 ms.
						delay = u16() * 10;
						int t = u8();
						trans = (p & 1) != 0 ? t : -1;
					}
					blocks(null);
				} else if (b == 0x2C) {
					int ix = u16(), iy = u16(), iw = u16(), ih = u16(), p = u8();
					int[] ct = (p & 0x80) != 0 ? colors(2 << (p & 7)) : gct;
					if (ct == null) {
						return STATUS_FORMAT_ERROR;
					}
					byte[] pix = lzw(u8(), iw * ih);
					// The previous frame's disposal is applied before drawing: 2 clears its
					// rectangle to transparent, clipped to the canvas, and 3 restores the canvas
					// saved before that frame was drawn.
					if (lastDispose == 2) {
						for (int y = ly; y < Math.min(h, ly + lh); y++) {
							for (int x = lx; x < Math.min(w, lx + lw); x++) {
								canvas[y * w + x] = 0;
							}
						}
					} else if (lastDispose == 3 && saved != null) {
						canvas = saved;
					}
					saved = dispose == 3 ? canvas.clone() : null;
					// Maps each stored row to its real row: an interlaced image 10 rows high gives
					// 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
					int[] rows = rows(ih, (p & 0x40) != 0);
					for (int i = 0; i < ih; i++) {
						int y = iy + rows[i];
						for (int j = 0; j < iw && y < h; j++) {
							int c = pix[i * iw + j] & 0xff;
							// Pixels outside the canvas, transparent pixels and indices past the
							// colour table leave the canvas unchanged.
							if (ix + j < w && c != trans && c < ct.length) {
								canvas[y * w + ix + j] = ct[c];
							}
						}
					}
					frames.add(new GifFrame(Bitmap.createBitmap(canvas, w, h, Bitmap.Config.ARGB_8888), delay > 0 ? delay : MIN_DELAY));
					lastDispose = dispose;
					lx = ix;
					ly = iy;
					lw = iw;
					lh = ih;
					dispose = 0;
					delay = 0;
					trans = -1;
				} else {
					break;
				}
			}
			return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
		} catch (Exception e) {
			frames.clear();
			return STATUS_FORMAT_ERROR;
		} finally {
			data = null;
		}
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public GifFrame getFrame(int i) {
		return frames.get(i);
	}

	/** 下一幀; 不循環時停在最後一幀 */
	public GifFrame nextFrame() {
		// With 3 frames and index 2, looping goes to 0, otherwise it stays at 2; with no frames,
		// get throws.
		index = index + 1 < frames.size() ? index + 1 : (loop ? 0 : frames.size() - 1);
		return frames.get(index);
	}

	public void reset() {
		index = 0;
	}

	private int u8() {
		return data[pos++] & 0xff;
	}

	private int u16() {
		return u8() | (u8() << 8);
	}

	private int[] colors(int n) {
		int[] ct = new int[n];
		for (int i = 0; i < n; i++) {
			ct[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
		}
		return ct;
	}

	/** 讀(或略過)子區塊直到終止符 */
	private void blocks(ByteArrayOutputStream out) {
		for (int n; (n = u8()) > 0; pos += n) {
			if (pos + n > data.length) {
				throw new IndexOutOfBoundsException();
			}
			if (out != null) {
				out.write(data, pos, n);
			}
		}
	}

	/** 交錯圖片的行順序 */
	private static int[] rows(int h, boolean interlace) {
		int[] rows = new int[h];
		int n = 0;
		int[][] passes = interlace ? new int[][]{{0, 8}, {4, 8}, {2, 4}, {1, 2}} : new int[][]{{0, 1}};
		for (int[] pass : passes) {
			for (int r = pass[0]; r < h; r += pass[1]) {
				rows[n++] = r;
			}
		}
		return rows;
	}

	private byte[] lzw(int minCodeSize, int count) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		blocks(out);
		byte[] in = out.toByteArray();
		byte[] pix = new byte[count];
		// With minCodeSize 2: clear code 4, end code 5, first free dictionary entry 6, starting
		// width 3 bits.
		int clear = 1 << minCodeSize, codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096], stack = new byte[4097];
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int old = -1, first = 0, datum = 0, bits = 0, p = 0;
		for (int k = 0; k < in.length && p < count; k++) {
			datum |= (in[k] & 0xff) << bits;
			bits += 8;
			while (bits >= codeSize && p < count) {
				int code = datum & mask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					mask = (1 << codeSize) - 1;
					avail = clear + 2;
					old = -1;
					continue;
				}
				if (code == clear + 1) {
					return pix;
				}
				if (old == -1) {
					pix[p++] = suffix[code];
					old = first = code;
					continue;
				}
				int inCode = code, top = 0;
				// A code not yet in the dictionary stands for the previous string plus that
				// string's first value, so that value is pushed first and the previous code is
				// expanded.
				if (code >= avail) {
					stack[top++] = (byte) first;
					code = old;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (avail < 4096) {
					prefix[avail] = (short) old;
					suffix[avail++] = (byte) first;
					// Width grows when the next free entry reaches a power of two: with 3-bit
					// codes, avail 8 makes codes 4 bits wide; growth stops at 12 bits because the
					// table holds 4096 entries.
					if ((avail & mask) == 0 && avail < 4096) {
						codeSize++;
						mask = (1 << codeSize) - 1;
					}
				}
				old = inCode;
				while (top > 0 && p < count) {
					pix[p++] = stack[--top];
				}
			}
		}
		return pix;
	}
}
