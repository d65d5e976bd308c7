package com.draromex.android.data;

/**
 * One node of a SourceQueue's ring: a copied block of bytes and its neighbours.
 */
class QueueNode {

  final int index;
  int length;
  private byte[] data;
  private QueueNode next;
  private QueueNode previous;

  QueueNode(int index)
  {
    this.index = index;
  }

  /** A node linked in between previous and next (its neighbours still point past it). */
  QueueNode(QueueNode next, QueueNode previous)
  {
    this.index = -1;
    this.next = next;
    this.previous = previous;
  }

  byte[] getData()
  {
    return this.data;
  }

  void setData(byte[] source, int offset, int length)
  {
    this.data = new byte[length];
    System.arraycopy(source, offset, this.data, 0, length);
    this.length = length;
  }

  QueueNode getNext()
  {
    return this.next;
  }

  void setNext(QueueNode next)
  {
    this.next = next;
  }

  QueueNode getPrevious()
  {
    return this.previous;
  }

  void setPrevious(QueueNode previous)
  {
    this.previous = previous;
  }
}
