/* Stand-in for the script engine's native library libmqm.so, which cannot be had:
   built by gcc into target/native so that System.loadLibrary("mqm") loads. It holds no engine. */
int mqm_stub_loaded = 1;
