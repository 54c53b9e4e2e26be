/* Stand-in for the WebRTC audio/video engine library: the app only needs it to load. */
int webrtcdll_loaded;
