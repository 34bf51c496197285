package com.zaltedor.yxsvideoplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

class AudioThread
{
    private static final String TAG="AudioThread";
    private volatile boolean flushing=false;
    private AudioTrack audioTrack=null;
    private byte[] buffer=null;
    private int audioFormat;
    private int channelConfig;
    private int sampleRate;
    private int channelCount;
    private int bytesPerSample;
    private int bytesWritten;
    private int bufferSize;
    private int lastHeadPosition;
    private int errorCount;
    
    /** Constructor.
     */
    public AudioThread()
    {

    }
    
    /** Write the current buffer to the AudioTrack, retrying until all of it has
     *  been queued or a flush is requested.
     *  
     *  @return always 1
     */
    public int fillBuffer()
    {
    	int rc;
    	int remains;
    	// The track and its byte count are used under the same lock as in the other methods, so
    	// deinitAudio cannot release the track while it is written.
    	synchronized(this)
    	{
    	/* If the audioTrack isn't set then we don't want to play anything.
    	 */
    	if(audioTrack==null||buffer==null)
    	{
    		return 1;
    	}
    	
    	// Arm the watchdog: if this write blocks for more than 10 seconds, message 100 fires and
    	// the process exits.
    	handler.sendEmptyMessageDelayed(100,10*1000);
    	rc=audioTrack.write(buffer,0,buffer.length);
    	// Start with the whole buffer outstanding and subtract each accepted byte count; a partial
    	// write leaves the rest for the loop.
    	remains=buffer.length;
    	
    	if(rc>0)
    	{
    		bytesWritten+=rc;
    		remains-=rc;
    	}
    	}
    	errorCount=0;               // Clear the error count before the retry loop
    	for(;;)
    	{
    		// Cancel the watchdog on every pass, including the final one, so no exit stays pending
    		// once the method returns.
    		handler.removeMessages(100);
    		if(remains<=0||flushing)
    		{
    			break;
    		}
    		
    		/* We get rc < 0, it doesn't appear that the audioTrack buffer has become totally
    		 * empty but sometimes we get zero bytes written (rc=0) and the audiotrack.getPlayState()
    		 * becomes STOPPED after the first write and we never get another write
    		 * through.  Therefore to prevent this from becoming a dead lock situation we put
    		 * a watchdog timer in here AND set a continuous error count which we reset to zero
    		 * if we get a successful write of > 0 bytes.  If we get an error 4 times in a row
    		 * then we need to recover this situation.
    		 */
    		try
			{
				Thread.sleep(100);
			}
    		catch(InterruptedException e)
			{
				e.printStackTrace();
			}
    		handler.sendEmptyMessageDelayed(100,10*1000);
    		
    		synchronized(this)
    		{
    		// A track released by deinitAudio during the sleep ends the retries.
    		if(audioTrack==null)
    		{
    			remains=0;
    			continue;
    		}
    		// Read the state before the write so that a zero-byte write counts as an error only if
    		// the track was playing both before and after it.
    		int currentPlayState=audioTrack.getPlayState();
    		rc=audioTrack.write(buffer,buffer.length-remains,remains);
        	// Writing zero bytes while paused is expected and is not counted; only a negative
        	// result or a stall while playing is.
        	if(rc<0||(rc==0&&audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING&&
            		currentPlayState==AudioTrack.PLAYSTATE_PLAYING))
        	{
        		errorCount++;
        		// recreate the AudioTrack to recover from the 
        		// very unusual error situation where the AudioTrack buffer is full
        		// and not draining.
        		if(errorCount>3)
        		{
        			// Read the state again before release, because the new track starts stopped
        			// and must be restarted only if the old one was playing.
        			currentPlayState=audioTrack.getPlayState();
        			audioTrack.release();
        			
        			audioTrack=new AudioTrack(
        		    		AudioManager.STREAM_MUSIC,
        		    		sampleRate,
        		    		channelConfig,
        		    		audioFormat,
        		    		bufferSize,
        		    		AudioTrack.MODE_STREAM);
        			// The new track's head position starts over, so the byte count that is
        			// compared with it starts over too.
        			bytesWritten=0;
        			
        			lastHeadPosition=audioTrack.getPlaybackHeadPosition();
        			
        			/* If we were playing keep the play state running.
        			 */
        			if(currentPlayState==AudioTrack.PLAYSTATE_PLAYING)
        			{
        				audioTrack.play();
        				/* restart the stream buffered data.
        				 */
        				rc=audioTrack.write(buffer,0,buffer.length);
        			}
        			errorCount=0;
        		}
        	}
        	if(rc>0)
        	{
        		errorCount=0;				// clear error count
        		bytesWritten+=rc;
        		remains-=rc;
        	}
    		}
    	}
    	// Clear the request so that one flush stops only the call that is running now.
    	flushing=false;
    	return 1;
    }
    
    public int initAudioThread()
    {
    	return 1;
    }
    
    /** init the audio interface.
     *  
     *  @param sampleRate sample rate in Hz
     *  @param numChannels 1 for mono, anything else for stereo
     *  @param formatPcmMsByteFirst 1 for 16 bit PCM, anything else for 8 bit PCM
     *  @param minBuffer minimum buffer size in bytes
     *  
     *  @return size in bytes of buffer allocated
     */
    public int initAudio(int sampleRate,int numChannels,int formatPcmMsByteFirst,int minBuffer)
    {

    	// Only the first call builds the track; later calls ignore their arguments and return the
    	// existing buffer length.
    	if(audioTrack==null)
    	{
	    	synchronized(this)
	    	{
		    	int channelConfig=numChannels==1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO;
		    	int audioFormat=formatPcmMsByteFirst==1?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT;
		    	int minBufferSize=AudioTrack.getMinBufferSize(sampleRate,channelConfig,audioFormat);
		    	minBufferSize=minBufferSize>minBuffer?minBufferSize:minBuffer;
		    	
		    	// With a minimum of 8192 bytes and a margin of 0.25 this gives 10240 bytes.
		    	int size=(int)(minBufferSize*(1.0f+PlayerSettings.audioBufferMargin));
		    	buffer=new byte[size];
		    	audioTrack=new AudioTrack(
			    		AudioManager.STREAM_MUSIC,
			    		sampleRate,
			    		channelConfig,
			    		audioFormat,
			    		size,
			    		AudioTrack.MODE_STREAM);
		    	/* While we have the AudioTrack locked store the variables in the class
		    	 * that go with it and reset the counters.
		    	 */
		    	this.sampleRate=sampleRate;
		    	this.channelConfig=channelConfig;
		    	this.audioFormat=audioFormat;
		    	this.bufferSize=size;
		    	errorCount=0;
		    	bytesWritten=0;
		    	lastHeadPosition=audioTrack.getPlaybackHeadPosition();
		    	flushing=false;
		    	// Frames-to-bytes factors for getNumOfBytesInAudioTrack: a stereo 16-bit frame is
		    	// 2*2=4 bytes.
		    	channelCount=channelConfig==AudioFormat.CHANNEL_OUT_MONO?1:2;
		    	bytesPerSample=audioFormat==AudioFormat.ENCODING_PCM_8BIT?1:2;
		    	for(int i=0;i<buffer.length;i++)
		    	{
		    		buffer[i]=(byte)0;
		    	}
		    	
		    	/* Keep the audiotrack paused until playback is resumed.
		    	 */
		    	audioTrack.pause();
	    	}
    	}
    	return buffer.length;
    }
    
    /** Return the byte[] buffer we are currently using for AudioTrack read/write
     *  operations.
     *  
     *  @return byte[] reference to buffer
     */
    public byte[] getBuffer()
    {
    	return buffer;
    }

    /* Flush the audio queue and stop any pending fillBuffer() retries.
     */
    public int flushAudioQueue()
    {
    	synchronized(this)
    	{
	    	if(audioTrack!=null)
	    	{
	    		// fillBuffer checks this flag on each pass and stops retrying.
	    		flushing=true;
	    		audioTrack.flush();
	        	return 1;
	    	}
    	}
    	return 0;
    }
    
    /** Return true if the audiotrack playstate is AudioTrack.PLAYING
     *  
     *  @return 0 or 1 
     */
    public synchronized int isAudioTrackPlaying()
    {
    	if(audioTrack!=null&&audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
    	{
    		return 1;
    	}
    	return 0;
    }
    
    public int pauseAudioPlayback()
    {
    	synchronized(this)
    	{
	    	if(audioTrack!=null)
	    	{
	    		if(audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
	    		{
		    		audioTrack.pause();
	    		}
	    		return 1;
	    	}
    	}
    	return 0;
    }
    
    public int resumeAudioPlayback()
    {
    	synchronized(this)
    	{
	    	if(audioTrack!=null)
	    	{
	    		if(audioTrack.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING)
	    		{
	    			audioTrack.play();
	    		}
	    		return 1;
	    	}
    	}
    	return 0;
    }
    
    public void setVolume(float v)
    {
    	synchronized(this)
    	{
	    	if(audioTrack!=null)
	    	{
	    		audioTrack.setStereoVolume(v,v);
	    	}
    	}
    	return;
    }
    
    public int deinitAudio()
    {

    	if(audioTrack!=null)
    	{

    		// Teardown runs on its own thread so this caller waits at most 5 seconds even if the
    		// track blocks.
    		Thread t=new Thread(
    				new Runnable()
    				{
    					public void run()
    					{
    						synchronized(AudioThread.this)
    						{
    							// Read under the lock, after any replacement by fillBuffer, and kept
    							// in a local because a timed-out join below drops the field.
    							final AudioTrack track=audioTrack;
    							if(track==null)
    							{
    								return;
    							}
		    					track.flush();
		    					/* Stopping should prevent any write data from being played including
		    					 * and further write operations until in play mode.
		    					 */
		    					track.stop();
		    					track.release();
		    					audioTrack=null;
    						}
    						return;
    					}
    				});
    		t.start();
    		/* Now wait for the thread to terminate or timeout after 5 seconds.
    		 */
    		try
			{
				t.join(5000);
			}
    		catch(InterruptedException e)
			{
				e.printStackTrace();
			}
    		
    		// Still set means the join timed out; the reference is dropped anyway.
    		if(audioTrack!=null)
    		{
    			t.interrupt();
    			audioTrack=null;
    		}

    	}
		// With no buffer, fillBuffer returns at once.
		buffer=null;
    	return 1;
    }
    
    /** Return the number of bytes queued in the buffer that are queued for playback to 
     *  the AudioTrack pipe.
     *  
     *  @return number of bytes queued to the AudioTrack object
     */
    public int getNumOfBytesInAudioTrack()
    {
    	int n=0;
    	
    	synchronized(this)
    	{
	    	if(audioTrack!=null)
	    	{
	    		int currentHeadPosition;
	    		int playedBytes;
	    		
	    		currentHeadPosition=audioTrack.getPlaybackHeadPosition();
	    		
	    		/* If the head position went backwards the track was reset, so
	    		 * restart the byte count from the current head position.
	    		 */
	        	if(lastHeadPosition>currentHeadPosition)
	        	{
	        		bytesWritten=currentHeadPosition*channelCount*bytesPerSample;
	        		playedBytes=0;
	        	}
	        	else
	        	{
	        		// Head position is counted in frames. For example, 1000 frames of stereo
	        		// 16-bit audio is 4000 bytes played, so 12000 bytes written leaves 8000
	        		// queued.
	        		playedBytes=bytesWritten-(currentHeadPosition*channelCount*bytesPerSample);
	        	}
		    	lastHeadPosition=currentHeadPosition;
		    	
		    	/* If the count went negative we cannot synchronize, so drop the
		    	 * leftover bytes and report none queued.
	        	 */
	        	if(playedBytes<0)
	        	{
	        		bytesWritten=currentHeadPosition*channelCount*bytesPerSample;
	        		playedBytes=0;
	        	}
	        	else if(playedBytes>buffer.length*20)
	    		{
	    			/* Limit the reported amount to 20 buffers.
	    			 */
	    			playedBytes=buffer.length*20;
	    			// Move bytesWritten down to match the capped value so the next call starts
	    			// from it. A 10240-byte buffer caps the value at 204800.
	    			bytesWritten=currentHeadPosition*channelCount*bytesPerSample+playedBytes;
	    		}
	        	n=playedBytes;
	    	}
    	}
		return n;
    }
    
    /** Return the audioSessionId of the AudioTrack.
     *  
     *  @return audioSessionId, or 0 if there is no AudioTrack
     */
    public int getAudioSessionId()
    {
    	synchronized(this)
    	{
	    	if(audioTrack!=null)
	    	{
	    		return(int)audioTrack.getAudioSessionId();
	    	}
    	}
    	return 0;
    }

	public native void nativeAudioInitJavaCallbacks();

	public native void nativeAudioDeinitJavaCallbacks();
    
    /** Watchdog handler which terminates the process when an AudioTrack
     *  write stalls.
     */
    private final Handler handler=new Handler()
    {
    	@Override
    	public final void handleMessage(Message m)
    	{
    		switch(m.what)
    		{
    		case 100:		// write timed out
    			System.exit(0);
    			break;
    		}
    	}
    };
	
}

// end of file
