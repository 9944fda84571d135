/*
 * Implements AdVideoListener with an empty body for each of its six overrides, so ad and content
 * video receipt, failure, user refusal and close callbacks are accepted and ignored.
 */
package tv.alnovia.smarttv.ad.stub;

import com.sec.android.ad.vast.AdVideoListener;

public class SamsungAdHub_AdVideoListener implements AdVideoListener {

    @Override
    public void onAdVideoReceived() {

    }

    @Override
    public void onAdVideoFailed(Exception e) {

    }

    @Override
    public void onAdVideoRefusedByUser() {

    }

    @Override
    public void onVideoClosed() {

    }

    @Override
    public void onContentVideoReceived() {

    }

    @Override
    public void onContentVideoFailed(Exception e) {

    }

}
