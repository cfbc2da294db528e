/* Stand-in for the "system" native library that OnlineService loads; OnlineService's natives are in libcaptetown_ac10.c. */
#include <jni.h>
