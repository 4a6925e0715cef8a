/*
 * Serves several unrelated callback roles through one class, with the constructor overload
 * choosing both the owner and a kind number. Kinds 0 and 1 store a deferred token service into a
 * client's reference. Kind 2 plays a beep on a camera shutter, kind 3 labels history tabs, and
 * kind 4 belongs to the history list fragment. Each callback casts owner to the type it expects,
 * so it works only on the matching kind.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.selriria.parking.HistoryActivity;
import com.selriria.parking.HistoryListFragment;
import com.selriria.parking.R;
import com.selriria.parking.VehicleEntryFragment;

import deferred.PendingValue;
import deferred.ValueSupplier;
import primary.PrimaryTokenService;
import secondary.SecondaryTokenService;

public final class UiEventListener implements PendingValue.Handler, com.google.android.gms.vision.CameraSource.ShutterCallback, com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy, HistoryActivity.SearchListener {
    public final int kind;
    public final Object owner;

    @Override
    public void onAvailable(ValueSupplier future) {
        switch (kind) {
            // Any kind other than 0 is treated as the secondary client.
            case 0:
                ((PrimaryServiceClient) this.owner).serviceRef.set((PrimaryTokenService) future.get());
                return;
            default:
                ((SecondaryServiceClient) this.owner).serviceRef.set((SecondaryTokenService) future.get());
                return;
        }
    }

    @Override
    public void onShutter() {
        VehicleEntryFragment fragment = (VehicleEntryFragment) this.owner;
        MediaPlayer player = MediaPlayer.create(fragment.getContext(), R.raw.beep);
        // The player is released when playback completes, so each shutter creates and frees its
        // own player.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    @Override
    public void onConfigureTab(com.google.android.material.tabs.TabLayout.Tab tab, int position) {
        HistoryActivity activity = (HistoryActivity) this.owner;
        // Tab position indexes the adapter's title list, which must hold an entry for each page.
        tab.setText(activity.pagerAdapter.titles.get(position));
    }

    public UiEventListener(HistoryActivity historyActivity) {
        this.kind = 3;
        this.owner = historyActivity;
    }

    public UiEventListener(VehicleEntryFragment fragment) {
        this.kind = 2;
        this.owner = fragment;
    }

    public UiEventListener(HistoryListFragment fragment) {
        this.kind = 4;
        this.owner = fragment;
    }

    public UiEventListener(PrimaryServiceClient primaryServiceClient) {
        this.kind = 0;
        this.owner = primaryServiceClient;
    }

    public UiEventListener(SecondaryServiceClient secondaryServiceClient) {
        this.kind = 1;
        this.owner = secondaryServiceClient;
    }
}
