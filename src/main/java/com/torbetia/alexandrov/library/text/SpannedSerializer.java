/*
 * Writes a Spanned text and its supported styling spans to an object stream and rebuilds it as a
 * SpannedString. The stream holds an int chunk count, the UTF text chunks, an int span count, and
 * then for each span its start, end, type name and one type-specific value. readObject must
 * consume exactly the order writeObject produces, so any change to one side needs the same change
 * to the other.
 */
package com.torbetia.alexandrov.library.text;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.torbetia.alexandrov.fb2.referance.NoteReference;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SpannedSerializer {

    public static void writeObject(ObjectOutputStream oos, Spanned text) throws IOException {
        int textLength = text.length();
        // text is written in chunks because writeUTF is limited in length
        int numParts = (int) Math.round(Math.ceil(((float) textLength) / 21845));

        oos.writeInt(numParts);
        for (int i = 0; i < textLength; ) {
            int endIndex = i + 21845;
            if (endIndex > textLength) {
                endIndex = textLength;
            }
            oos.writeUTF(text.subSequence(i, endIndex).toString());
            i = endIndex;
        }

        Object[] spans = text.getSpans(0, textLength, Object.class);
        // Spans are counted before any is written because their number must precede them in the
        // stream.
        int numSpans = 0;
        for (Object span : spans) {
            if (isKnownSpan(span)) {
                ++numSpans;
            }
        }

        oos.writeInt(numSpans);
        // Only the four known span types are counted and written; any other span is skipped.
        if (numSpans > 0) {
            for (Object span : spans) {
                if (!isKnownSpan(span)) {
                    continue;
                }
                oos.writeInt(text.getSpanStart(span));
                oos.writeInt(text.getSpanEnd(span));

                if (span instanceof StyleSpan) {
                    oos.writeUTF(SpanType.StyleSpan.name());
                    oos.writeInt(((StyleSpan) span).getStyle());
                } else if (span instanceof RelativeSizeSpan) {
                    oos.writeUTF(SpanType.RelativeSizeSpan.name());
                    oos.writeFloat(((RelativeSizeSpan) span).getSizeChange());
                } else if (span instanceof AlignmentSpan) {
                    oos.writeUTF(SpanType.AlignmentSpan.name());
                    // Stored as the ordinal of Layout.Alignment, so reading depends on that enum
                    // keeping the same order.
                    oos.writeInt(((AlignmentSpan) span).getAlignment().ordinal());
                } else if (span instanceof NoteSpan) {
                    oos.writeUTF(SpanType.NoteSpan.name());
                    // The note reference goes through Java serialization, so its class must be
                    // Serializable.
                    oos.writeObject(((NoteSpan) span).getNoteReference());
                }
            }
        }
    }

    private static boolean isKnownSpan(Object span) {
        return span instanceof StyleSpan || span instanceof RelativeSizeSpan
                || span instanceof AlignmentSpan || span instanceof NoteSpan;
    }

    public static SpannedString readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        int numParts = ois.readInt();
        for (int i = 0; i < numParts; ++i) {
            builder.append(ois.readUTF());
        }

        int numSpans = ois.readInt();
        if (numSpans > 0) {
            for (int i = 0; i < numSpans; ++i) {
                int spanStart = ois.readInt();
                int spanEnd = ois.readInt();

                Object span = null;
                // The type name written by writeObject is mapped back with valueOf; an unknown
                // name throws IllegalArgumentException.
                SpanType type = SpanType.valueOf(ois.readUTF());
                switch (type) {
                    case StyleSpan:
                        span = new StyleSpan(ois.readInt());
                        break;

                    case RelativeSizeSpan:
                        span = new RelativeSizeSpan(ois.readFloat());
                        break;

                    case AlignmentSpan:
                        span = new AlignmentSpan.Standard(Layout.Alignment.values()[ois.readInt()]);
                        break;

                    case NoteSpan:
                        span = new NoteSpan((NoteReference) ois.readObject());
                        break;
                }

                // Every restored span gets SPAN_EXCLUSIVE_EXCLUSIVE whatever flags the source had,
                // and a rebuilt NoteSpan has no click listener until one is set.
                builder.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return SpannedString.valueOf(builder);
    }

    private enum SpanType {
        StyleSpan, RelativeSizeSpan, AlignmentSpan, NoteSpan
    }
}
