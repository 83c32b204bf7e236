// Stand-in for the Flutter engine's API (MethodCall): only the members that this project calls.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)
