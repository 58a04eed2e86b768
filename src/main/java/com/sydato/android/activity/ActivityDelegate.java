package com.sydato.android.activity;

/**
 * What an ObservableActivity passes on to the delegates registered with it.
 */
public interface ActivityDelegate {
    void onStop();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Does nothing on every callback; extend it and override only the callbacks that are needed.
     */
    class Observer implements ActivityDelegate {
        @Override
        public void onStop() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
