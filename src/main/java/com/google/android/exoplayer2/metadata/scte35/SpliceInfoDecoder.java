/*
 * Decodes one SCTE-35 splice_info_section from a metadata buffer into a Metadata object carrying
 * its splice command. decode reads the fixed header with a bit reader, then advances a byte reader
 * over the same span so the command parsers start at the command body. A TimestampAdjuster, kept
 * between calls, is passed to the insert and time-signal parsers and is rebuilt whenever the
 * buffer's subsample offset changes.
 */
package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;

import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

public final class SpliceInfoDecoder implements MetadataDecoder {

  private final ParsableByteArray sectionData;
  private final ParsableBitArray bitReader;

  private TimestampAdjuster timestampAdjuster;

  public SpliceInfoDecoder() {
    sectionData = new ParsableByteArray();
    bitReader = new ParsableBitArray();
  }

  @Override
  @SuppressWarnings("ByteBufferBackingArray")
  public Metadata decode(MetadataInputBuffer inputBuffer) {
    // Creating the adjuster with timeUs and then adjusting timeUs minus subsampleOffsetUs sets its
    // offset to subsampleOffsetUs, so later buffers with the same offset reuse it.
    if (timestampAdjuster == null || inputBuffer.subsampleOffsetUs != timestampAdjuster.getTimestampOffsetUs()) {
        timestampAdjuster = new TimestampAdjuster(inputBuffer.timeUs);
        timestampAdjuster.adjustSampleTimestamp(inputBuffer.timeUs - inputBuffer.subsampleOffsetUs);
    }
    ByteBuffer buffer = inputBuffer.data;
    byte[] data = buffer.array();
    int size = buffer.limit();

    sectionData.reset(data, size);
    bitReader.reset(data, size);

    // table_id(8), section_syntax_indicator(1), private_indicator(1), reserved(2),
    // section_length(12), protocol_version(8), encrypted_packet(1), encryption_algorithm(6).
    bitReader.skipBits(39);

    // pts_adjustment is 33 bits, more than one readBits int holds, so the top bit is read first
    // and shifted above the remaining 32 bits.
    long ptsAdjustment = bitReader.readBits(1);
    ptsAdjustment = (ptsAdjustment << 32) | bitReader.readBits(32);

    // cw_index(8), tier(12), splice_command_length(12).
    bitReader.skipBits(20);
    int spliceCommandLength = bitReader.readBits(12);
    int spliceCommandType = bitReader.readBits(8);
    // The header read so far is 39 + 33 + 20 + 12 + 8 = 112 bits, exactly 14 bytes, so this skip
    // places sectionData at the first byte of the command.
    sectionData.skipBytes(14);

    SpliceCommand command;
    switch (spliceCommandType) {
      case 0:
        command = new SpliceNullCommand();
        break;
      case 4:
        command = SpliceScheduleCommand.parseFromSection(sectionData);
        break;
      case 5:
        command = SpliceInsertCommand.parseFromSection(sectionData, ptsAdjustment, timestampAdjuster);
        break;
      case 6:
        command = TimeSignalCommand.parseFromSection(sectionData, ptsAdjustment, timestampAdjuster);
        break;
      case 255:
        command = PrivateCommand.parseFromSection(sectionData, spliceCommandLength, ptsAdjustment);
        break;
      default:
        command = null;
        break;
    }

    // An unrecognised command type yields an empty Metadata instead of an error.
    return command == null ? new Metadata() : new Metadata(command);
  }
}
