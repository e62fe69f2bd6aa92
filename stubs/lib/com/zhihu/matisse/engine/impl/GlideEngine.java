// Stand-in for Matisse's (zhihu) engine.impl.GlideEngine, which no registry serves. The stand-in
// Matisse hands picking to the system's picker, which draws its own thumbnails, so the engine
// only marks the choice.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
