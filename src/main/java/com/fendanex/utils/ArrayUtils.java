/*
 * Concatenates two or three arrays into a new array whose runtime element type is that of the
 * first array.
 */
package com.fendanex.utils;

import java.lang.reflect.Array;

public class ArrayUtils {
  public static <T> T[] concatenate(T[] in1, T[] in2) {
    int length1 = in1.length;
    int length2 = in2.length;
    // Joining a String[] of 2 and one of 3 gives a String[] of 5 elements.
    T[] result = (T[]) Array.newInstance(in1.getClass()
        .getComponentType(), length1+length2);
    System.arraycopy(in1, 0, result, 0, length1);
    System.arraycopy(in2, 0, result, length1, length2);
    return result;
  }

  public static <T> T[] concatenate(T[] in1, T[] in2, T[] in3) {
    return concatenate(concatenate(in1,in2),in3);
  }
}
