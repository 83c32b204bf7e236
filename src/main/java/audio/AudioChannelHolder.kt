package audio

import core.ContextHolder

/** What the volume channels share: the holder whose provider gives the AudioManager. */
class AudioChannelHolder(val kind: Int, val holder: ContextHolder)
