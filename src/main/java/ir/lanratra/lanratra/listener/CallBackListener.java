/*
 * Single callback that receives a list of untyped output values.
 */
package ir.lanratra.lanratra.listener;

import java.util.List;

public interface CallBackListener {
    void callbackMethod(List<Object> outputValues);

}
