/*
 * Buffers byte blocks in first-in first-out order in a circular doubly linked ring of QueueNode
 * objects, eight at first, which grows by one node whenever a write finds it full. write stores
 * each block in the node at tail and moves tail on. read() hands back the rest of the head block
 * whole. read(byte[]) drains bytes across block borders and keeps a partial position in
 * readOffset. Every public operation locks on the same lock object, whose capacity field is both
 * the ring size and the modulus for readIndex and writeIndex.
 */
package com.draromex.android.data;

import com.draromex.android.lib.Logger;

public class SourceQueue
{
  /**
   * writeIndex and readIndex count positions around the ring modulo lock.capacity; equal indexes
   * with blockCount above zero mean the ring is full.
   */
  private int writeIndex = 0;
  private int readIndex = 0;
  private int blockCount = 0;
  private QueueLock lock = new QueueLock(this, 8);
  /**
   * Bytes already taken from the head block by read(byte[]); reset to 0 when that block is used up
   * or when read() takes it.
   */
  private int readOffset = 0;
  /**
   * tail is the node the next write fills and head is the node the next read takes; both start on
   * node 0.
   */
  private QueueNode tail;
  private QueueNode head;
  /**
   * Running byte total for readInto, kept as a field and changed only under the lock.
   */
  private int bytesRead = 0;

  static
  {
    Logger.getInstance(SourceQueue.class);
  }

  public SourceQueue()
  {
    this.tail = new QueueNode(0);
    this.head = this.tail;
    initRing();
  }

  /**
   * Returns the count of bytes copied, or -1 when buffer is null, length exceeds buffer.length,
   * the queue is empty or copying throws. Example: blocks of 4 and 5 bytes read into a 6-byte
   * buffer copy all 4, move to the next block, then copy 2, leaving readOffset at 2 and returning
   * 6.
   */
  private int readInto(byte[] buffer, int offset, int length)
  {
    if ((buffer == null) || (length > buffer.length))
      return -1;
    synchronized (this.lock)
    {
      // -1 marks that nothing has been copied yet, so an empty queue returns -1 rather than 0.
      this.bytesRead = -1;
      int remaining = length;
      try
      {
        while ((this.blockCount > 0) && (remaining > 0))
        {
          byte[] data = this.head.getData();
          // Clip the copy to what is left in the head block.
          if (this.head.length - this.readOffset < remaining)
            remaining = this.head.length - this.readOffset;
          System.arraycopy(data, this.readOffset, buffer, offset, remaining);
          this.readOffset += remaining;
          // Block used up: step head, readIndex and blockCount forward so the next pass starts on
          // the next block.
          if (this.readOffset == this.head.length)
          {
            this.readOffset = 0;
            this.blockCount -= 1;
            this.readIndex = ((1 + this.readIndex) % this.lock.capacity);
            this.head = this.head.getNext();
          }
          if (this.bytesRead < 0)
            this.bytesRead = 0;
          this.bytesRead += remaining;
          offset += remaining;
          remaining = length - this.bytesRead;
        }
        return this.bytesRead;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return -1;
      }
    }
  }

  /**
   * Builds the ring by inserting nodes 1 to capacity-1 after the last node, then moves tail from
   * the last node back to node 0 so tail and head start on the same node.
   */
  private void initRing()
  {
    this.tail.setNext(this.tail);
    this.tail.setPrevious(this.tail);
    for (int i = 1; i < this.lock.capacity; i++)
    {
      QueueNode node = new QueueNode(i);
      node.setNext(this.tail.getNext());
      node.setPrevious(this.tail);
      node.getNext().setPrevious(node);
      this.tail.setNext(node);
      this.tail = node;
    }
    this.tail = this.tail.getNext();
  }

  private boolean isEmpty()
  {
    synchronized (this.lock)
    {
      return this.blockCount <= 0;
    }
  }

  /**
   * Demo: writes seven blocks of 4 to 10 bytes, 49 bytes in all, which fit the eight-node ring,
   * and reads them with a 100-byte buffer, so the first read returns all 49.
   */
  public static void main(String[] args)
  {
    SourceQueue queue = new SourceQueue();
    for (int size = 4; size <= 10; size++)
    {
      byte[] data = new byte[size];
      for (int j = 0; j < data.length; j++)
      {
        data[j] = (byte)j;
        System.out.print(data[j] + ",");
      }
      System.out.println();
      queue.write(data);
    }
    System.out.println();
    byte[] buffer = new byte[100];
    while (!queue.isEmpty())
    {
      int count = queue.read(buffer);
      if (count > 0)
      {
        System.out.println("length:" + count);
        for (int k = 0; k < count; k++)
        {
          System.out.print(buffer[k] + ",");
        }
        System.out.println();
      }
    }
    System.out.println("end  :" + System.currentTimeMillis());
    System.out.println("================");
  }

  public final void write(byte[] data)
  {
    write(data, 0, data.length);
  }

  public final void write(byte[] data, int offset, int length)
  {
    synchronized (this.lock)
    {
      try
      {
        // The new node goes just before tail while tail and writeIndex stay put. For example, the
        // ninth write to a new queue finds both indexes at 0 with eight blocks held, so capacity
        // becomes 9 and the block goes into a new node between node 7 and node 0.
        if ((this.readIndex == this.writeIndex) && (this.blockCount > 0))
        {
          // Ring is full: grow it by inserting a new node before the write position.
          this.lock.capacity = (1 + this.lock.capacity);
          QueueNode node = new QueueNode(this.tail, this.tail.getPrevious());
          node.setData(data, offset, length);
          node.getPrevious().setNext(node);
          this.tail.setPrevious(node);
        }
        else
        {
          this.tail.setData(data, offset, length);
          this.tail = this.tail.getNext();
          this.writeIndex = ((1 + this.writeIndex) % this.lock.capacity);
        }
        this.blockCount = (1 + this.blockCount);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns the unread rest of the head block as a new array, or null when the queue is empty or
   * copying throws; a block partly consumed by read(byte[]) comes back from readOffset onward.
   */
  public final byte[] read()
  {
    synchronized (this.lock)
    {
      try
      {
        if (this.blockCount <= 0)
        {
          return null;
        }
        byte[] data = new byte[this.head.length - this.readOffset];
        System.arraycopy(this.head.getData(), this.readOffset, data, 0, data.length);
        this.head = this.head.getNext();
        this.readIndex = ((1 + this.readIndex) % this.lock.capacity);
        this.blockCount -= 1;
        this.readOffset = 0;
        return data;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }
  }

  /**
   * Counts blocks, not bytes.
   */
  public final int size()
  {
    synchronized (this.lock)
    {
      int count = this.blockCount;
      return count;
    }
  }

  /**
   * Fills buffer from index 0; see readInto for the cases that return -1.
   */
  public final int read(byte[] buffer)
  {
    if (buffer == null)
      return -1;
    return readInto(buffer, 0, buffer.length);
  }
}
