package app.asset;

/** A part of a loaded asset; AssetLoader only declares an array of them. */
public final class Chunk {
}
