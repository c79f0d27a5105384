package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import app.core.Texts;
import br.com.obrevex.copilot.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the active account id in private preferences and scopes other preference files by the
 * SHA-256 hex of that id.
 */
public abstract class AccountContext {

    public static final Object LOCK = new Object();

    public static boolean setActiveAccount(Context mContext, String mAccountId) {
        // Holds the class lock, the same one the static synchronized clearActiveAccount takes. The
        // old scope is read before the write so a change is broadcast with both scopes; nothing is
        // broadcast if the commit fails or the id is unchanged.
        synchronized (AccountContext.class) {
            String mNormalizedId = normalizeAccountId(mAccountId);
            // Null, blank or over-long ids are rejected without touching stored state.
            if (mNormalizedId.isEmpty()) return false;
            String mScope = getActiveAccountHash(mContext);
            boolean mSaved = mContext.getApplicationContext()
                    .getSharedPreferences("obrevex_account_context", Context.MODE_PRIVATE).edit()
                    .putString("active_account_id", mNormalizedId).commit();
            String mNextScope = hashAccountId(mNormalizedId);
            if (mSaved && !mScope.equals(mNextScope)) broadcastAccountChange(mContext, mScope, mNextScope);
            return mSaved;
        }
    }

    public static synchronized void clearActiveAccount(Context mContext) {
        String mScope = getActiveAccountHash(mContext);
        boolean mCleared = mContext.getApplicationContext()
                .getSharedPreferences("obrevex_account_context", Context.MODE_PRIVATE).edit()
                .remove("active_account_id").commit();
        // Clearing when no account was stored broadcasts nothing.
        if (mCleared && !mScope.isEmpty()) broadcastAccountChange(mContext, mScope, "");
    }

    public static String getActiveAccountId(Context mContext) {
        return normalizeAccountId(mContext.getApplicationContext()
                .getSharedPreferences("obrevex_account_context", Context.MODE_PRIVATE)
                .getString("active_account_id", ""));
    }

    public static String getAccountId(Context mContext) {
        return getActiveAccountId(mContext);
    }

    public static String getAccountScope(Context mContext) {
        return getActiveAccountHash(mContext);
    }

    public static String prefsNameForAccount(String mScope, String mHash) {
        return scopedKey(mScope, mHash);
    }

    public static boolean hasActiveAccount(Context mContext) {
        return !getActiveAccountId(mContext).isEmpty();
    }

    public static String getActiveAccountHash(Context mContext) {
        return hashAccountId(getActiveAccountId(mContext));
    }

    public static String getScopedPrefsName(Context mContext, String mScope) {
        return scopedKey(mScope, getActiveAccountHash(mContext));
    }

    /**
     * Stored opacity is clamped to 30..100; with no active account it is 100.
     */
    public static int getBubbleOpacity(Context mContext) {
        return hasActiveAccount(mContext)
                ? Math.max(30, Math.min(100, mContext.getSharedPreferences(
                getScopedPrefsName(mContext, "bubble_appearance_v1"), Context.MODE_PRIVATE)
                .getInt("opacityPercent", 100))) : 100;
    }

    /**
     * Any stored value other than "black", or no active account, yields "white".
     */
    public static String getBubbleColorScheme(Context mContext) {
        return hasActiveAccount(mContext) && "black".equals(mContext.getSharedPreferences(
                getScopedPrefsName(mContext, "bubble_appearance_v1"), Context.MODE_PRIVATE)
                .getString("color", "white")) ? "black" : "white";
    }

    public static boolean saveBubbleAppearance(Context mContext, String mColor,
                                               int mOpacityPercent, String mScope) {
        // Bad colour or opacity is rejected before the lock is taken.
        if ((!"black".equals(mColor) && !"white".equals(mColor))
                || mOpacityPercent < 30 || mOpacityPercent > 100) return false;
        synchronized (LOCK) {
            // The scope must match the active account both before and after the commit; if it
            // changed meanwhile, false is returned and no broadcast is sent, though the write has
            // already been committed.
            if (!isValidHash(mScope) || !mScope.equals(getActiveAccountHash(mContext))) return false;
            boolean mSaved = mContext.getSharedPreferences(scopedKey("bubble_appearance_v1", mScope),
                            Context.MODE_PRIVATE).edit().putString("color", mColor)
                    .putInt("opacityPercent", mOpacityPercent).commit()
                    && mScope.equals(hashAccountId(getActiveAccountId(mContext)));
            if (!mSaved) return false;
            mContext.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.bubble.APPEARANCE_CHANGED")
                    .setPackage(mContext.getPackageName()).putExtra("scope", mScope));
            return true;
        }
    }

    public static void applyBubbleStyle(View mBubble, ImageView mView, boolean mApplyOpacity) {
        Context mContext = mBubble.getContext();
        String mColor = getBubbleColorScheme(mContext);
        boolean mIsBlack = "black".equals(mColor);
        GradientDrawable mGradient = new GradientDrawable();
        mGradient.setShape(GradientDrawable.OVAL);
        mGradient.setColor(mIsBlack ? 0xFF080809 : 0xFFFFFFFF);
        // Stroke is 4 dp; at density 2.75 that is 11 px.
        float mPx = mContext.getResources().getDisplayMetrics().density * 4.0f;
        mGradient.setStroke(Math.round(mPx), 0xFFE56600);
        mBubble.setBackground(mGradient);
        int mImage = mIsBlack ? R.drawable.ic_bubble_copilot_branco : R.drawable.ic_bubble_copilot_preto;
        mView.setImageResource(mImage);
        // Opacity percent becomes alpha, e.g. 75 gives 0.75.
        mBubble.setAlpha(mApplyOpacity ? getBubbleOpacity(mContext) / 100.0f : 1.0f);
    }

    public static void broadcastAccountChange(Context mContext, String mPreviousScope, String mActiveScope) {
        Context mAppContext = mContext.getApplicationContext();
        // Last-offer maps are cleared before listeners hear of the new scope.
        CopilotHelper.clearLastOfferMaps(mAppContext);
        mAppContext.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED")
                .setPackage(mAppContext.getPackageName())
                .putExtra("previous_scope", mPreviousScope)
                .putExtra("active_scope", mActiveScope == null ? "" : mActiveScope));
    }

    // 1 = same offer, unchanged; 2 = other offer; 3 = same offer, changed; 4 = not comparable.
    public static int compareOffers(OfferData mPrevious, OfferData mCurrent) {
        // Once the previous id is non-blank, mCurrent is dereferenced, so it must not be null
        // then. Blank tests trim, but ids are compared untrimmed.
        if (mPrevious != null) {
            String mKey = mPrevious.sourceEventId;
            if (mKey != null && !mKey.trim().isEmpty()) {
                String mCurrentKey = mCurrent.sourceEventId;
                if (mCurrentKey != null && !mCurrentKey.trim().isEmpty()) {
                    if (!mKey.equals(mCurrentKey)) {
                        return 2;
                    }
                    return equalsNullable(mPrevious.valueCents, mCurrent.valueCents)
                            && equalsNullable(mPrevious.distanceKm, mCurrent.distanceKm)
                            && equalsNullable(mPrevious.durationMinutes, mCurrent.durationMinutes)
                            && equalsNullable(mPrevious.pickupDistanceKm, mCurrent.pickupDistanceKm)
                            && equalsNullable(mPrevious.pickupDurationMinutes, mCurrent.pickupDurationMinutes)
                            && equalsNullable(mPrevious.origin, mCurrent.origin)
                            && equalsNullable(mPrevious.destination, mCurrent.destination)
                            && equalsNullable(mPrevious.rating, mCurrent.rating)
                            && equalsNullable(mPrevious.platform, mCurrent.platform) ? 1 : 3;
                }
            }
        }
        return 4;
    }

    // The same codes for a local and a remote evaluation of one offer: 1 = same criteria version
    // and decision; 2 = other criteria version; 3 = same version, other decision; 4 = not
    // comparable.
    public static int compareAccounts(MetricData mLocal, MetricData mRemote) {
        if (mLocal == null || mRemote == null) return 4;
        if (!equalsNullable(mLocal.extra, mRemote.extra)) return 2;
        return equalsNullable(mLocal.status, mRemote.status) ? 1 : 3;
    }

    public static String normalizeAccountId(String mAccountId) {
        String mKey = mAccountId == null ? "" : mAccountId.trim();
        // Ids longer than 256 characters normalize to empty, the same as a missing id.
        return mKey.isEmpty() || mKey.length() > 256 ? "" : mKey;
    }

    public static String hashAccountId(String mAccountId) {
        String mData = normalizeAccountId(mAccountId);
        // No account gives an empty hash, which isValidHash rejects.
        if (mData.isEmpty()) return "";
        try {
            byte[] mHash = MessageDigest.getInstance("SHA-256").digest(mData.getBytes(StandardCharsets.UTF_8));
            StringBuilder mBuilder = new StringBuilder(64);
            // Each byte becomes two lowercase hex digits, so 32 bytes give 64 characters, the form
            // isValidHash expects.
            for (byte mItem : mHash) mBuilder.append(String.format("%02x", mItem & 0xff));
            return mBuilder.toString();
        } catch (NoSuchAlgorithmException mException) {
            throw new IllegalStateException("SHA-256 indisponível no aparelho.", mException);
        }
    }

    public static boolean isValidHash(String mHash) {
        return mHash != null && mHash.matches("[a-f0-9]{64}");
    }

    public static boolean equalsNullable(Object mFirst, Object mData) {
        return mFirst == null ? mData == null : mFirst.equals(mData);
    }

    public static String scopedKey(String mScope, String mHash) {
        // Throws when there is no active account, since the hash check then fails.
        if (!isValidHash(mHash)) throw new IllegalStateException("Conta autenticada obrigatória.");
        return Texts.join(mScope, "_account_", mHash);
    }

}
