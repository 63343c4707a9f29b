// Stand-in for an outside SDK class (com.f.a.a); named only in the launch preload list.
package com.f.a;

public class a {
}
