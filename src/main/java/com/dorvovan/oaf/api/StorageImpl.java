/*
 * Adds no members to Storage, and holds no state of its own.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.oaf.api.storage.Storage;

public class StorageImpl implements Storage {
}
