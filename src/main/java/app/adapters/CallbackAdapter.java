/*
 * Gathers many small callback roles into one class: the int kind fixed at construction picks what
 * buildResult, createComponent and createCollection return, while the other interface methods act
 * the same for every kind, as no-ops, platform pass-throughs or log calls. The static
 * deleteSpansAroundSelection stands apart: it turns a collapsed cursor plus before and after
 * lengths into a range, widens it to cover every AtomicSpan it touches, and deletes it inside one
 * batch edit on the given connection. Profile installer results become named log lines, and the
 * failure codes are logged with their throwable.
 */
package app.adapters;

import app.callbacks.SuccessCallback;
import app.camera.DispatchAdapter;
import app.camera3.CameraTarget;
import app.capture.CamcorderProfileSource;
import app.collect.LineResult;
import app.collect.Transform;
import app.collect.ValueList;
import app.collect.ValueLists;
import app.collect.ValueMap;
import app.collect.WordResult;
import app.components.ComponentFactory;
import app.components.ComponentLookup;
import app.events.EventCallback;
import app.events.EventListener;
import app.events.EventSink;
import app.flow.GeoPointFlow;
import app.geo.GeoPoint;
import app.input.BatchEditConnection;
import app.media.MediaListener;
import app.modules.InstallStatusListener;
import app.profile.InstallDiagnostics;
import app.reflect.ObjectCreator;
import app.support.TextChecks;
import app.text.AtomicSpan;

import android.graphics.Rect;
import android.media.CamcorderProfile;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;

import com.google.android.gms.internal.play_billing.v1_2;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class CallbackAdapter implements ComponentFactory, SuccessCallback, Transform, InstallStatusListener, EventListener, InstallDiagnostics, CamcorderProfileSource, MediaListener, ObjectCreator {
    /**
     * Set by the constructor and read only by buildResult, createComponent and createCollection;
     * the other methods ignore it.
     */
    public final int kind;

    public CallbackAdapter(int i) {
        this.kind = i;
    }

    public CallbackAdapter(CameraTarget target) {
        // Fixes kind at 28 without keeping the target; 28 matches no case in this class, so every
        // switch takes its default branch.
        this.kind = 28;
    }

    /**
     * Deletes the text around a collapsed selection, widened so that any atomic span it touches is
     * removed as a whole. With {@code isCancel} set, the lengths count code points instead of chars.
     */
    public static boolean deleteSpansAroundSelection(BatchEditConnection connection, Editable text, int beforeLength, int afterLength, boolean isCancel) {
        int indexBackward;
        int indexForward;
        // Works only on a collapsed selection in non-null text with non-negative lengths; in any
        // other state it returns false and leaves the text untouched.
        if (text == null || beforeLength < 0 || afterLength < 0 || (indexForward = Selection.getSelectionStart(text)) == -1 || (indexBackward = Selection.getSelectionEnd(text)) == -1 || indexForward != indexBackward) {
            return false;
        }
        // Code point mode walks back from the cursor and counts a surrogate pair as one step, so a
        // pair is never split; a lone surrogate makes the walk give -1.
        if (isCancel) {
            int remainingCount = Math.max(beforeLength, 0);
            int size = text.length();
            int indexForward2 = indexForward;
            boolean isAtLowSurrogate = false;
            if (indexForward2 < 0 || size < indexForward2 || remainingCount < 0) {
                indexForward = -1;
            } else {
                boolean isAtLowSurrogate2 = false;
                while (true) {
                    if (remainingCount == 0) {
                        indexForward = indexForward2;
                        break;
                    } else {
                        // Example: chars a, high, low, b with the cursor at 3 and beforeLength 1:
                        // index 2 is a low surrogate, so the flag is set without counting; index 1
                        // is its high half, the count drops to 0, and the start becomes 1, so both
                        // halves go.
                        indexForward2--;
                        if (indexForward2 < 0) {
                            // Running off the start with steps still left clamps to 0, unless the
                            // walk stopped between the two halves of a pair.
                            indexForward = isAtLowSurrogate2 ? -1 : 0;
                            break;
                        } else {
                            char currentChar = text.charAt(indexForward2);
                            if (!isAtLowSurrogate2) {
                                if (!Character.isSurrogate(currentChar)) {
                                    remainingCount--;
                                } else if (Character.isHighSurrogate(currentChar)) {
                                    indexForward = -1;
                                    break;
                                } else {
                                    isAtLowSurrogate2 = true;
                                }
                            } else if (!Character.isHighSurrogate(currentChar)) {
                                indexForward = -1;
                                break;
                            } else {
                                remainingCount--;
                                isAtLowSurrogate2 = false;
                            }
                        }
                    }
                }
            }
            // The forward walk mirrors the backward one: a high surrogate must be followed by a
            // low one before the step counts, and reaching the end of the text clamps to its
            // length.
            int remainingCount2 = Math.max(afterLength, 0);
            int size2 = text.length();
            int indexBackward2 = indexBackward;
            if (indexBackward2 < 0 || size2 < indexBackward2 || remainingCount2 < 0) {
                indexBackward = -1;
            } else {
                int i = indexBackward2;
                while (true) {
                    if (remainingCount2 != 0) {
                        if (i >= size2) {
                            indexBackward = isAtLowSurrogate ? -1 : i;
                            break;
                        } else {
                            char currentChar2 = text.charAt(i);
                            if (!isAtLowSurrogate) {
                                if (!Character.isSurrogate(currentChar2)) {
                                    remainingCount2--;
                                    i++;
                                } else if (Character.isLowSurrogate(currentChar2)) {
                                    indexBackward = -1;
                                    break;
                                } else {
                                    i++;
                                    isAtLowSurrogate = true;
                                }
                            } else if (!Character.isLowSurrogate(currentChar2)) {
                                indexBackward = -1;
                                break;
                            } else {
                                remainingCount2--;
                                i++;
                                isAtLowSurrogate = false;
                            }
                        }
                    } else {
                        indexBackward = i;
                        break;
                    }
                }
            }
            // A broken surrogate on either side cancels the whole delete instead of removing part
            // of the range.
            if (indexForward == -1 || indexBackward == -1) {
                return false;
            }
        } else {
            // Char mode only clamps to the text bounds; e.g. cursor 5, before 2 and after 3 in six
            // chars give the range 3 to 6.
            int currentIndex = Math.max(indexForward - beforeLength, 0);
            int maximumIndex = Math.min(indexBackward + afterLength, text.length());
            indexForward = currentIndex;
            indexBackward = maximumIndex;
        }
        // Only a range that touches an atomic span is handled; with none, the method returns false
        // and deletes nothing, even for a valid range.
        AtomicSpan[] spans = (AtomicSpan[]) text.getSpans(indexForward, indexBackward, AtomicSpan.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        // The range grows to take in each span, so a span reaching past either end is removed
        // whole; e.g. range 3 to 6 with a span at 1 to 4 becomes 1 to 6.
        for (AtomicSpan span : spans) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (spanStart < indexForward) {
                indexForward = spanStart;
            }
            if (spanEnd > indexBackward) {
                indexBackward = spanEnd;
            }
        }
        int batchStart = Math.max(indexForward, 0);
        int batchEnd = Math.min(indexBackward, text.length());
        // The delete sits between beginBatchEdit and endBatchEdit, so the connection sees the
        // removal as one edit.
        connection.beginBatchEdit();
        text.delete(batchStart, batchEnd);
        connection.endBatchEdit();
        return true;
    }

    /**
     * Returns a CharSequence argument as it is and converts anything else with toString; a null
     * value throws NullPointerException.
     */
    public static final CharSequence toCharSequence(Object value) {
        Objects.requireNonNull(value);
        return value instanceof CharSequence ? (CharSequence) value : value.toString();
    }

    public boolean acceptsText(CharSequence text) {
        return false;
    }

    @Override
    public Object apply(Object obj) {
        return ((v1_2) obj).b();
    }

    @Override
    public Object buildResult(Object obj) {
        // Kind 9 wraps a LineResult in an OcrLine; every other kind reads the input as a
        // WordResult.
        return switch (this.kind) {
            case 9 -> {
                LineResult line = (LineResult) obj;
                float score = line.score;
                yield new app.ocr.OcrLine(line);
            }
            default -> {
                WordResult word = (WordResult) obj;
                List points = app.geometry.PointUtils.toPoints(word.geometry);
                // Empty text falls back to an empty string, and an empty language falls back to
                // und, the standard tag for an undetermined language.
                String str = TextChecks.isEmpty(word.text) ? "" : word.text;
                // The bounds come from the same point list that is passed to OcrWord, so the
                // rectangle and the points match.
                Rect bounds = app.geometry.PointUtils.boundingRect(points);
                String str2 = TextChecks.isEmpty(word.language) ? "und" : word.language;
                float f = word.geometry.angle;
                ValueList emptyList = ValueLists.EMPTY_LIST;
                ValueMap emptyMap = ValueMap.EMPTY_MAP;
                yield new app.ocr.OcrWord(str, bounds, points, str2);
            }
        };
    }

    @Override
    public void onReset() {
    }

    @Override
    public Object createComponent(ComponentLookup container) {
        // Kind 4 builds a DefaultTaskFactory; any other kind first fetches the TaskRegistry from
        // the container, then returns an IndexedTaskFactory built with 0.
        return switch (this.kind) {
            case 4 -> new app.task.DefaultTaskFactory();
            default -> {
                app.task.TaskRegistry registry = (app.task.TaskRegistry) container.get(app.task.TaskRegistry.class);
                yield new app.task.IndexedTaskFactory(0);
            }
        };
    }

    public GeoPointFlow createFlow(GeoPoint bounds) {
        return new GeoPointFlow(bounds, null);
    }

    @Override
    public Object createCollection() {
        // Kind 26 yields an ArrayDeque and every other kind a TreeMap, so callers must cast by the
        // kind they constructed with.
        return switch (this.kind) {
            case 26 -> new java.util.ArrayDeque();
            default -> new java.util.TreeMap();
        };
    }

    public void attachAdapter(DispatchAdapter overlay) {
    }

    @Override
    public CamcorderProfile getProfile(int cameraId, int quality) {
        return CamcorderProfile.get(cameraId, quality);
    }

    @Override
    public void attachSink(EventSink sink) {
    }

    @Override
    public boolean hasProfile(int cameraId, int quality) {
        return CamcorderProfile.hasProfile(cameraId, quality);
    }

    @Override
    public void logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Maps a profile installer result code to its name and logs it under the ProfileInstaller tag;
     * code 9 and unknown codes log an empty message.
     */
    @Override
    public void logInstallResult(int i, Serializable serializable) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Only codes 6, 7 and 8 cast the extra value to Throwable and log at error level; the
        // other codes log at debug level and ignore it.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    @Override
    public void setCallback(EventCallback callback) {
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("OptionalModuleUtils", "Failed to request modules install request", e);
    }

    @Override
    public void onStateChanged(int i, int i2, int i3, boolean z) {
    }

    @Override
    public void onDimensionsChanged(int i, int i2, int i3, int i4) {
    }
}
