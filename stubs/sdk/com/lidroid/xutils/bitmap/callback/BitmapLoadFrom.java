// Stand-in for xUtils' BitmapLoadFrom (xUtils is on no registry here): where a bitmap came from.
// The stand-in loader has no cache, so every bitmap comes from its URI.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	URI
}
