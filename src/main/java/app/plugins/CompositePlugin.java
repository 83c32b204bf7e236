package app.plugins;

import app.volume.VolumePlugin;

import checks.Checks;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.Iterator;

import extra.ExtraPlugin;

/**
 * Attaches VolumePlugin and ExtraPlugin together and forwards engine callbacks to each in
 * insertion order.
 */
public final class CompositePlugin implements FlutterPlugin {
    public final ArrayList plugins = new ArrayList();

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Checks.checkParameterNotNull(flutterPluginBinding, "flutterPluginBinding");
        ArrayList arrayList = new ArrayList();
        arrayList.add(new VolumePlugin());
        arrayList.add(new ExtraPlugin());
        // Replaces the instances of an earlier attach, so each attach registers the channels once.
        this.plugins.clear();
        this.plugins.addAll(arrayList);
        Iterator it = this.plugins.iterator();
        while (it.hasNext()) {
            ((FlutterPlugin) it.next()).onAttachedToEngine(flutterPluginBinding);
        }
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Checks.checkParameterNotNull(flutterPluginBinding, "binding");
        // The list is not cleared on detach.
        Iterator it = this.plugins.iterator();
        while (it.hasNext()) {
            ((FlutterPlugin) it.next()).onDetachedFromEngine(flutterPluginBinding);
        }
    }
}
