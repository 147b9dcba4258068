/*
 * Wraps a native stretcher behind a handle: it creates the stretcher through wrapperJNI, forwards
 * file processing to it, and frees it at most once from delete or finalize, only while this
 * wrapper owns it.
 */
package com.drabetia.english;

public class SoundStretch {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected SoundStretch(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SoundStretch obj)
  {
    // A null wrapper maps to a zero handle.
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public synchronized void delete()
  {
    // Zeroing the handle afterwards makes later calls, including the one from finalize, do
    // nothing.
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn)
      {
        this.swigCMemOwn = false;
        wrapperJNI.delete_SoundStretch(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }
  
  public SoundStretch()
  {
    this(wrapperJNI.new_SoundStretch(), true);
  }
  
  public void process(String inFilename, String outFilename, float tempoDelta, float pitchDelta, float rateDelta)
  {
    wrapperJNI.SoundStretch_process(this.swigCPtr, this, inFilename, outFilename, tempoDelta, pitchDelta, rateDelta);
  }
}
