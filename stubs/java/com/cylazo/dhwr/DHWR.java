/*
 * Stand-in for com.cylazo.dhwr.DHWR, a vendor handwriting recognition engine (a native library
 * with its dictionaries) that can't be had. It recognises no script. It keeps the engine's
 * contract: Recognize answers non-zero when no language is set or the ink holds no written
 * point; otherwise it answers 0 with the ink split into lines (top to bottom) and blocks (left
 * to right, split by gaps wider than half the character size), and one candidate per block made
 * of a '?' for each character cell the block spans.
 */
package com.cylazo.dhwr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DHWR {

	public static final int DTYPE_NONE = 0;
	public static final int DTYPE_UPPERCASE = 0x0001;
	public static final int DTYPE_LOWERCASE = 0x0002;
	public static final int DTYPE_CURSIVE = 0x0004;
	public static final int DTYPE_WANSUNG = 0x0008;
	public static final int DTYPE_CONSONANT = 0x0010;
	public static final int DTYPE_VOWEL = 0x0020;
	public static final int DTYPE_TONE = 0x0040;
	public static final int DTYPE_CURRENCY = 0x0080;
	public static final int DTYPE_AUTO_SPACE = 0x0100;
	public static final int DTYPE_MULTI_LINE = 0x0200;

	private static final int ERR_NO_LANGUAGE = 1;
	private static final int ERR_NO_INK = 2;

	// The attribute that SetAttribute copies in, used by every later Recognize.
	private static int sLanguageSize = 0;
	private static int sCandidateSize = 1;
	private static int sCharSize = 40;

	public static void SetExternalResourcePath(char[] path) {
	}

	public static void SetExternalLibraryPath(char[] path) {
	}

	public static void Create() {
	}

	public static void Close() {
	}

	public static void SetAttribute(Setting setting) {
		sLanguageSize = setting.GetLanguageSize();
		sCandidateSize = setting.mCandidateSize;
		sCharSize = setting.mCharSize > 0 ? setting.mCharSize : 40;
	}

	public static int Recognize(Ink ink, Result result) {
		result.clear();
		if (sLanguageSize == 0 || sCandidateSize < 1)
			return ERR_NO_LANGUAGE;

		ArrayList<Stroke> strokes = ink.writtenStrokes();
		if (strokes.isEmpty())
			return ERR_NO_INK;

		// Lines: strokes whose vertical extents overlap, top to bottom.
		Collections.sort(strokes, new Comparator<Stroke>() {
			public int compare(Stroke a, Stroke b) {
				return a.mTop - b.mTop;
			}
		});
		ArrayList<ArrayList<Stroke>> lines = new ArrayList<ArrayList<Stroke>>();
		int lineBottom = Integer.MIN_VALUE;
		for (Stroke stroke : strokes) {
			if (lines.isEmpty() || stroke.mTop > lineBottom) {
				lines.add(new ArrayList<Stroke>());
				lineBottom = stroke.mBottom;
			}
			lines.get(lines.size() - 1).add(stroke);
			lineBottom = Math.max(lineBottom, stroke.mBottom);
		}

		// Blocks: strokes of a line left to right, split where the gap is wider than half a character.
		for (ArrayList<Stroke> lineStrokes : lines) {
			Collections.sort(lineStrokes, new Comparator<Stroke>() {
				public int compare(Stroke a, Stroke b) {
					return a.mLeft - b.mLeft;
				}
			});
			Line line = new Line();
			int left = 0, right = Integer.MIN_VALUE;
			for (Stroke stroke : lineStrokes) {
				if (right != Integer.MIN_VALUE && stroke.mLeft - right > sCharSize / 2) {
					line.add(new Block(right - left));
					right = Integer.MIN_VALUE;
				}
				if (right == Integer.MIN_VALUE)
					left = stroke.mLeft;
				right = Math.max(right, stroke.mRight);
			}
			line.add(new Block(right - left));
			result.add(line);
		}
		return 0;
	}

	private static class Stroke {
		final ArrayList<int[]> mPoints = new ArrayList<int[]>();
		int mEraseThick = 0;
		int mLeft, mTop, mRight, mBottom;

		void bounds() {
			mLeft = mTop = Integer.MAX_VALUE;
			mRight = mBottom = Integer.MIN_VALUE;
			for (int[] p : mPoints) {
				mLeft = Math.min(mLeft, p[0]);
				mRight = Math.max(mRight, p[0]);
				mTop = Math.min(mTop, p[1]);
				mBottom = Math.max(mBottom, p[1]);
			}
		}
	}

	public static class Ink {
		private final ArrayList<Stroke> mStrokes = new ArrayList<Stroke>();
		private Stroke mCurrent = new Stroke();
		private int mType = 0;
		private int mEraseThick = 0;

		public void Clear() {
			mStrokes.clear();
			mCurrent = new Stroke();
		}

		public boolean AddPoint(int x, int y) {
			mCurrent.mPoints.add(new int[] { x, y });
			return true;
		}

		/**
		 * Returns false when no point was added since the last stroke. A stroke ended while the type
		 * is 1 erases.
		 */
		public boolean EndStroke() {
			if (mCurrent.mPoints.isEmpty())
				return false;
			if (mType == 1)
				mCurrent.mEraseThick = Math.max(1, mEraseThick);
			mStrokes.add(mCurrent);
			mCurrent = new Stroke();
			return true;
		}

		/**
		 * 0 writes, 1 erases.
		 */
		public void SetType(int type) {
			mType = type;
		}

		public void SetEraseThick(int thick) {
			mEraseThick = thick;
		}

		public int GetSize() {
			return mStrokes.size();
		}

		/**
		 * The written strokes with the points that later eraser strokes went over taken out.
		 */
		ArrayList<Stroke> writtenStrokes() {
			ArrayList<Stroke> written = new ArrayList<Stroke>();
			for (Stroke stroke : mStrokes) {
				if (stroke.mEraseThick == 0) {
					Stroke copy = new Stroke();
					copy.mPoints.addAll(stroke.mPoints);
					written.add(copy);
					continue;
				}
				long r = stroke.mEraseThick / 2 + 1;
				for (Stroke w : written) {
					for (int i = w.mPoints.size() - 1; i >= 0; i--) {
						for (int[] e : stroke.mPoints) {
							long dx = w.mPoints.get(i)[0] - e[0], dy = w.mPoints.get(i)[1] - e[1];
							if (dx * dx + dy * dy <= r * r) {
								w.mPoints.remove(i);
								break;
							}
						}
					}
				}
			}
			for (int i = written.size() - 1; i >= 0; i--) {
				if (written.get(i).mPoints.isEmpty())
					written.remove(i);
				else
					written.get(i).bounds();
			}
			return written;
		}
	}

	public static class Setting {
		private int mLanguageSize = 0;
		private int mCandidateSize = 1;
		private int mCharSize = 0;

		public void ClearLanguage() {
			mLanguageSize = 0;
		}

		public void SetUserCharSet(char[] charSet) {
		}

		public void AddLanguage(int lang, int type) {
			mLanguageSize++;
		}

		public int GetLanguageSize() {
			return mLanguageSize;
		}

		public void SetMode(int mode) {
		}

		public void SetCandidateSize(int size) {
			mCandidateSize = size;
		}

		public void SetContinuity(boolean continuity) {
		}

		public void SetWritingArea(int left, int top, int right, int bottom, int charSize) {
			mCharSize = charSize;
		}
	}

	public static class Result extends ArrayList<Line> {
	}

	public static class Line extends ArrayList<Block> {
	}

	public static class Block {
		public final ArrayList<String> candidates = new ArrayList<String>();

		Block(int width) {
			StringBuilder text = new StringBuilder();
			for (int i = Math.max(1, Math.round(width / (float) sCharSize)); i > 0; i--)
				text.append('?');
			candidates.add(text.toString());
		}
	}
}
