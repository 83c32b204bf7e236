/*
 * Connects the platform volume control to Dart over the binding's messenger. Three message
 * channels for getting, the maximum and setting the volume share one AudioChannelHolder and the
 * codec taken from VolumeControlApiCompanion, and each handler learns its call from the index it
 * is given. A separate event channel with its own codec streams changes from a VolumeChangeSource
 * built on the application context.
 */
package app.volume;

import core.ContextHolder;

import checks.Checks;

import util.Util;

import android.content.Context;

import audio.AudioChannelHolder;

import audio.VolumeChangeSource;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MessageCodec;

import provider.AudioManagerProvider;

import unnamed.VolumeControlApiCompanion;
import unnamed.VolumeEventCodec;
import unnamed.VolumeMessageHandler;
import unnamed.VolumeStreamHandler;

public final class VolumePlugin implements FlutterPlugin {

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Checks.checkParameterNotNull(flutterPluginBinding, "flutterPluginBinding");
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        Context applicationContext = flutterPluginBinding.getApplicationContext();
        // Uses the application context rather than an activity, so the holder outlives any one
        // screen.
        AudioChannelHolder api = new AudioChannelHolder(8, new ContextHolder(applicationContext));
        // One message channel per control call, each routed by its handler index.
        String getVolumeChannel = Util.concat("dev.flutter.pigeon.volume.VolumeControlApi.getVolume", "");
        AudioManagerProvider codecProvider = VolumeControlApiCompanion.codec;
        // The codec value is read afresh for each channel but comes from the same companion
        // provider, so all three calls encode their messages alike.
        new BasicMessageChannel<>(binaryMessenger, getVolumeChannel, (MessageCodec) codecProvider.getValue())
            .setMessageHandler(new VolumeMessageHandler(api, 0));
        String getMaxVolumeChannel = Util.concat("dev.flutter.pigeon.volume.VolumeControlApi.getMaxVolume", "");
        new BasicMessageChannel<>(binaryMessenger, getMaxVolumeChannel, (MessageCodec) codecProvider.getValue())
            .setMessageHandler(new VolumeMessageHandler(api, 1));
        String setVolumeChannel = Util.concat("dev.flutter.pigeon.volume.VolumeControlApi.setVolume", "");
        new BasicMessageChannel<>(binaryMessenger, setVolumeChannel, (MessageCodec) codecProvider.getValue())
            .setMessageHandler(new VolumeMessageHandler(api, 2));
        // The event channel name and codec must match what the Dart side listens on, or no volume
        // changes arrive.
        new EventChannel(
            flutterPluginBinding.getBinaryMessenger(),
            "dev.flutter.pigeon.volume.VolumeEventApi.onVolumeChanged",
            VolumeEventCodec.CODEC
        ).setStreamHandler(
            new VolumeStreamHandler(new VolumeChangeSource(flutterPluginBinding.getApplicationContext()))
        );
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        Checks.checkParameterNotNull(flutterPluginBinding, "flutterPluginBinding");
    }
}
