package com.quamerel.fei.common.data.core

/**
 * Names the metadata of a saved file, by its path. toString() is the key a store keeps.
 */
data class FileMetadataUrn(val id: String) {
    override fun toString() = id
}
