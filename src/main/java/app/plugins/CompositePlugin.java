/*
 * Fans the engine lifecycle out to a fixed pair of child plugins, volume and extra. Attaching
 * rebuilds the list and attaches each child in order, and detaching forwards to the same
 * instances. A detach without an earlier attach finds an empty list and does nothing.
 */
package app.plugins;

import app.volume.VolumePlugin;

import checks.Checks;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.Iterator;

import extra.ExtraPlugin;

public final class CompositePlugin implements FlutterPlugin {
    public final ArrayList<FlutterPlugin> plugins = new ArrayList<>();

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Checks.checkParameterNotNull(flutterPluginBinding, "flutterPluginBinding");
        // Replaces the instances of an earlier attach, so each attach registers the channels once.
        this.plugins.clear();
        this.plugins.add(new VolumePlugin());
        this.plugins.add(new ExtraPlugin());
        Iterator<FlutterPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onAttachedToEngine(flutterPluginBinding);
        }
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Checks.checkParameterNotNull(flutterPluginBinding, "binding");
        // Detaches the instances created by the last attach, so they are the ones whose channels
        // were registered.
        Iterator<FlutterPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onDetachedFromEngine(flutterPluginBinding);
        }
    }
}
