package com.zenvozo.ade.core.httpmanagerutils.util.code;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.List;
import java.util.Random;

/**
 *
 * Math
 * Operations on arrays
 * Working with strings
 * Working with coordinates
 * Methods for working with a thread.
 *
 *
 */
public final class Reduction {
    /**
     * Returns a random number from a range {@code min} and {@code max}.
     *
     * @param random an instance of Random class
     * @param min
     *  minimum range value
     * @param max
     *  maximum range value
     * @return a random number
     */
    public static int getRandom(Random random, int min, int max){
        // The range includes both ends: min 3 and max 5 give nextInt(3), which is 0..2, plus 3, so
        // 3..5. If max is less than min, the bound is not positive and nextInt throws.
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * A method that is used to transform an array of objects of any type into a list.
     *
     * @param array
     *  array of objects to be transformed
     * @param <T>
     *  type object
     * @return list of objects of type T
     * @throws IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> asList(final Object array){
        // A null array fails here with a NullPointerException before the check.
        if(!array.getClass().isArray())
            throw new IllegalArgumentException("Not an array");

        // This is a read-only view over the same array, not a copy, so later writes to the array
        // show through. Adding or setting elements throws UnsupportedOperationException.
        return new AbstractList<T>() {
            @Override
            public T get(int index) {
                // Array.get boxes primitive elements, so an int[] yields Integer values.
                return (T)Array.get(array, index);
            }

            @Override
            public int size() {
                return Array.getLength(array);
            }
        };
    }

    /**
     * Method for finding a matching line.
     *
     * @param query
     *  search string
     * @param text
     *  source text
     * @return true - if a string is found, false otherwise
     */
    public static boolean search(String query, String text, boolean caseSensitive) {

        // Lowercasing uses the default locale.
        if(!caseSensitive) {
            query = query.toLowerCase();
            text = text.toLowerCase();
        }

        // A match is a prefix of the whole text or of any space-separated word. For example, "ma"
        // matches "red map". An empty query always matches.
        if(text.startsWith(query))
            return true;

        String[] words = text.split(" ");

        for(String item : words) {

            if(item.startsWith(query))
                return true;
        }

        return false;
    }

    public static String join(String seperator, String...items) {
        StringBuilder builder = new StringBuilder();

        // Every item, including the last, is followed by the separator, and the last one is cut
        // off below. For example, ", " with "a" and "b" builds "a, b, " and returns "a, b". A null
        // item is written as "null".
        for(String item : items) {
            builder.append(item).append(seperator);
        }

        String string = builder.toString();
        // Drop the trailing separator
        return !string.isEmpty() ? string.substring(0, string.length() - String.valueOf(seperator).length()) : string;
    }

    public static Location createLocation(double latitude, double longitude) {
        // The provider name is left empty.
        return createLocation("", latitude, longitude);
    }

    public static Location createLocation(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static void assertUiThread() {
        // This throws when it is called on the main looper's thread, so callers must run off the
        // main thread.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Attempting to operate in the main thread.");
        }
    }

    public static void assertThreadInterrupted() throws InterruptedException {
        // Thread.interrupted() clears the interrupt flag, so the flag is already reset when this
        // throws.
        if(Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    public static void runOnUIThread(Handler handler, final Runnable runnable) {
        // On the main thread the runnable runs at once. Otherwise it is posted to the handler and
        // runs later on that handler's looper.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    /**
     * Prohibited for initialization.
     */
    private Reduction() {

    }
}
