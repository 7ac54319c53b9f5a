package com.video.appzestoreaudio.addmixer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for delayed posting on the main thread; a non-empty key tags
 * the posted Runnable with a reference-counted token shared by that key.
 */
public final class DelayedPoster
{

    /**
     * One token is shared by every pending post with the same key; refCount counts how many of
     * those posts have not run yet.
     */
    private static final class KeyToken
    {
        final String key;
        int refCount = 0;

        private KeyToken(String key)
        {
            this.key = key;
        }
    }

    private static final Map<String, KeyToken> pending = new HashMap<String, KeyToken>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper())
    {
        // dispatchMessage, not handleMessage: the handler runs a posted Runnable itself and
        // handleMessage never sees it.
        @Override
        public void dispatchMessage(Message msg)
        {
            Runnable runnable = msg.getCallback();

            if(runnable != null)
            {
                runnable.run();
                // The token is released only after the runnable returns, so if run() throws the
                // count is never decremented.
                release((KeyToken) msg.obj);
            }
            else
            {
                super.dispatchMessage(msg);
            }
        }
    };

    private static KeyToken acquireToken(String key)
    {
        synchronized(pending)
        {
            KeyToken token = pending.get(key);

            if(token == null)
            {
                token = new KeyToken(key);
                pending.put(key, token);
            }

            token.refCount++;

            return token;
        }
    }

    public static void post(final String key, final Runnable runnable, long delayMillis)
    {
        // An empty key skips tokens entirely; the post has no tag and dispatchMessage then
        // releases a null obj, which release skips.
        if("".equals(key))
        {
            mainHandler.postDelayed(runnable, delayMillis);
        }
        else
        {
            // postAtTime is used because only it accepts a token; the absolute time is computed
            // the same way postDelayed would.
            long uptimeMillis = SystemClock.uptimeMillis() + delayMillis;

            mainHandler.postAtTime(runnable, acquireToken(key), uptimeMillis);
        }
    }

    private static void release(KeyToken token)
    {
        synchronized(pending)
        {
            if(token != null && --token.refCount == 0)
            {
                final String key = token.key;
                final KeyToken orig = pending.remove(key);

                // If the map already holds a newer token for this key, it is put back so that
                // later posts keep their tag.
                if(orig != token)
                {
                    pending.put(key, orig);
                }
            }
        }
    }

}
