// Stand-in for the image library fork's FrescoRequestContext (com.facebook.net): marks image requests.
package com.facebook.net;

public class FrescoRequestContext {
}
