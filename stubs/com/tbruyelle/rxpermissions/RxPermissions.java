// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions.RxPermissions, RxJava 1
// API), written for this project: only the members called by the project.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * Runtime permissions as an Observable: true when every permission is granted. Missing
 * permissions are requested through a headless fragment of the activity.
 */
public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * Emits true at once when all permissions are granted. Otherwise it asks the user, if the
     * context is a FragmentActivity, and emits the answer; with no activity to ask, it emits false.
     */
    public Observable<Boolean> request(String... permissions) {
        if (isGranted(permissions)) {
            return Observable.just(true);
        }
        if (!(mContext instanceof FragmentActivity)) {
            return Observable.just(false);
        }
        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment.request(permissions);
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for permissions and receives the answers; a request made before the fragment is
     * attached is sent from onCreate.
     */
    public static class RequestFragment extends Fragment {

        private final SparseArray<AsyncSubject<Boolean>> mSubjects = new SparseArray<>();
        private final SparseArray<String[]> mPendingRequests = new SparseArray<>();
        private int mLastRequestCode;

        Observable<Boolean> request(String[] permissions) {
            // Request codes of a fragment must fit into 16 bits.
            mLastRequestCode = (mLastRequestCode + 1) & 0xff;
            AsyncSubject<Boolean> subject = AsyncSubject.create();
            mSubjects.put(mLastRequestCode, subject);
            if (isAdded()) {
                requestPermissions(permissions, mLastRequestCode);
            } else {
                mPendingRequests.put(mLastRequestCode, permissions);
            }
            return subject;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (int i = 0; i < mPendingRequests.size(); i++) {
                requestPermissions(mPendingRequests.valueAt(i), mPendingRequests.keyAt(i));
            }
            mPendingRequests.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> subject = mSubjects.get(requestCode);
            if (subject == null) {
                return;
            }
            mSubjects.remove(requestCode);
            // An interrupted request has no results and counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
