/* Stand-in for the chinalink native library that OnlineService loads; OnlineService's natives are in libcaptetown_ac10.c. */
#include <jni.h>
