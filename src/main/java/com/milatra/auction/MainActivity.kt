/*
 * Hosts the Flutter app with the unchanged default FlutterActivity behaviour.
 */
package com.milatra.auction

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
