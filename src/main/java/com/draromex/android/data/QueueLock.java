package com.draromex.android.data;

/**
 * The lock of a SourceQueue, which also holds the size of its ring of nodes.
 */
class QueueLock {

  final SourceQueue queue;
  int capacity;

  QueueLock(SourceQueue queue, int capacity)
  {
    this.queue = queue;
    this.capacity = capacity;
  }
}
