/*
 * Recognises a WebP file from its header and hands all reading to a SingleSampleExtractor, which
 * treats the whole input as one sample of MIME type image/webp. sniff only peeks, so the read
 * position stays where it was for the later read calls.
 */
package app.webp;

import extractor.Extractor;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.PositionHolder;
import extractor.SingleSampleExtractor;

import util.ParsableByteArray;

import java.io.IOException;

public final class WebpExtractor implements Extractor {
  public final SingleSampleExtractor reader;
  public final ParsableByteArray scratch =
      new ParsableByteArray(4);

  public WebpExtractor() {
    reader = new SingleSampleExtractor(-1, -1, "image/webp");
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    scratch.reset(4);
    input.peekFully(scratch.getData(), 0, 4);
    // The first 4 bytes, read big-endian as an unsigned int, must equal the first constant, or the
    // input is rejected at once.
    if (scratch.readUnsignedInt() != 0x52494646L) {
      return false;
    }
    // The next 4 bytes are skipped unread. The 4 bytes after them, bytes 8 to 11 of the input,
    // must then equal the second constant.
    input.advancePeekPosition(4);
    scratch.reset(4);
    input.peekFully(scratch.getData(), 0, 4);
    return scratch.readUnsignedInt() == 0x57454250L;
  }

  @Override
  public void init(ExtractorOutput output) {
    reader.init(output);
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    return reader.read(input, seekPosition);
  }

  @Override
  public void seek(long position, long timeUs) {
    reader.seek(position, timeUs);
  }

  @Override
  public void release() {
  }
}
