/*
 * Builds BackgroundAudioService instances for the Dagger object graph and fills their two injected
 * fields. attach() must run first, because it looks up the MediaPlaybackManager and OverlayFactory
 * bindings by key. After that, get() constructs the service with its no-argument constructor, and
 * injectMembers() copies each binding's value into the matching package-private field.
 */
package com.prilano.marketing.content.overlays;

import com.prilano.marketing.content.MediaPlaybackManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BackgroundAudioService$$InjectAdapter extends Binding<BackgroundAudioService>
				implements MembersInjector<BackgroundAudioService>, Provider<BackgroundAudioService> {
	private Binding<MediaPlaybackManager> _mediaPlaybackManager;
	private Binding<OverlayFactory> _overlayFactory;

	public BackgroundAudioService$$InjectAdapter() {
		// The false argument marks the binding as not a singleton. The members/ key lets this
		// adapter also serve field-only injection of an existing service.
		super("com.prilano.marketing.content.overlays.BackgroundAudioService", "members/com.prilano.marketing.content.overlays.BackgroundAudioService", false, BackgroundAudioService.class);
	}

	@Override
	public void attach(Linker linker) {
		_mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.prilano.marketing.content.MediaPlaybackManager", BackgroundAudioService.class);
		_overlayFactory = (Binding<OverlayFactory>) linker.requestBinding("com.prilano.marketing.content.overlays.OverlayFactory", BackgroundAudioService.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
		// Both are field dependencies rather than constructor arguments, so they go into
		// injectBindings and getBindings stays empty.
		injectBindings.add(_mediaPlaybackManager);
		injectBindings.add(_overlayFactory);
	}

	@Override
	public BackgroundAudioService get() {
		BackgroundAudioService result = new BackgroundAudioService();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(BackgroundAudioService object) {
		object._mediaPlaybackManager = _mediaPlaybackManager.get();
		object._overlayFactory = _overlayFactory.get();
	}

}
